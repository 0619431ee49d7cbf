package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.util.Properties;

/**
 * Email Service configuration transfer message.
 */
public class EmailServiceConfigurationMsg extends ManagerMsg {

    /**
     * Configuration.
     */
    private final EmailServiceConfiguration configuration;

    /**
     * Properties.
     */
    private final Properties properties;

    // message class, loaded on first use
    static Class emailServiceConfigurationMsgClass;

    /**
     * Creates an outgoing message.
     *
     * @param context <code>SessionContext</code> context
     * @param config  <code>EmailServiceConfiguration</code> configuration
     * @param props   <code>Properties</code> instance
     * @return <code>EmailServiceConfigurationMsg</code> message
     */
    public static EmailServiceConfigurationMsg createOutgoing(SessionContext context,
                                                              EmailServiceConfiguration config, Properties props) {
        return new EmailServiceConfigurationMsg(context,
                (new GetIdRequest(context).fire()).getId(), config, props);
    }

    /**
     * Constructs a <code>EmailServiceConfigurationMsg</code> with the specified properties.
     *
     * @param context <code>SessionContext</code>
     * @param id      <code>long</code> ID
     * @param config  <code>EmailServiceConfiguration</code> configuration
     * @param props   <code>Properties</code> instance
     */
    public EmailServiceConfigurationMsg(SessionContext context, long id,
                                        EmailServiceConfiguration config, Properties props) {
        super(context, id);
        Assert.notNull(config);
        configuration = config;
        Assert.notNull(props);
        properties = props;
    }

    /**
     * Returns the configuration.
     *
     * @return <code>EmailServiceConfiguration</code> configuration
     */
    public EmailServiceConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Returns the properties instance.
     *
     * @return <code>Properties</code> instance
     */
    public Properties getProperties() {
        return properties;
    }

    /**
     * Returns the name of the message.
     *
     * @return <code>String</code> name
     */
    public String getName() {
        return labels[1];
    }

    /**
     * Returns the string representation of parameters of the message.
     *
     * @return <code>String</code> parameters
     */
    public String getParametersString() {
        return new StringBuffer().append(labels[0]).append(id).toString();
    }

    /**
     * Accepts an event of the specified handler.
     *
     * @param eventHandler <code>EventHandler</code> handler
     */
    protected void accept(EventHandler eventHandler) {
        ((EmailServiceConfigurationMsg$Handler) eventHandler).handle(this);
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
            chars[0] ^= 0x31;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
