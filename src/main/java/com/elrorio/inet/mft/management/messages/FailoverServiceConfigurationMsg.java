package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Failover Service configuration transfer message.
 */
public class FailoverServiceConfigurationMsg extends ManagerMsg {

    /**
     * Configuration.
     */
    private final FailoverServiceConfiguration configuration;

    // message class, loaded on first use
    static Class failoverServiceConfigurationMsgClass;

    /**
     * Creates an outgoing message.
     *
     * @param context <code>SessionContext</code> context
     * @param config  <code>FailoverServiceConfiguration</code> configuration
     * @return <code>FailoverServiceConfigurationMsg</code> message
     */
    public static FailoverServiceConfigurationMsg createOutgoing(SessionContext context, FailoverServiceConfiguration config) {
        return new FailoverServiceConfigurationMsg(context, (new GetIdRequest(context).fire()).getId(), config);
    }

    /**
     * Constructs a <code>FailoverServiceConfigurationMsg</code> with the specified properties.
     *
     * @param context <code>SessionContext</code>
     * @param id      <code>long</code> ID
     * @param config  <code>FailoverServiceConfiguration</code> configuration
     */
    public FailoverServiceConfigurationMsg(SessionContext context, long id, FailoverServiceConfiguration config) {
        super(context, id);
        Assert.notNull(config);
        configuration = config;
    }

    /**
     * Returns the configuration.
     *
     * @return <code>FailoverServiceConfiguration</code> configuration
     */
    public FailoverServiceConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Returns the name of the message.
     *
     * @return <code>String</code> name
     */
    public String getName() {
        return labels[0];
    }

    /**
     * Returns the string representation of parameters of the message.
     *
     * @return <code>String</code> parameters
     */
    public String getParametersString() {
        return new StringBuffer().append(labels[1]).append(id).toString();
    }

    /**
     * Accepts an event of the specified handler.
     *
     * @param eventHandler <code>EventHandler</code> handler
     */
    protected void accept(EventHandler eventHandler) {
        ((FailoverServiceConfigurationMsg$Handler) eventHandler).handle(this);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // labels
    private static final String[] labels = {decodeString(decodeChars("")), decodeString(decodeChars(""))};

    // decodes the obfuscated string constants
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x55;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
