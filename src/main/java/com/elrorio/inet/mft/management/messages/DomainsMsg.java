package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Domains transfer message.
 */
public class DomainsMsg extends ManagerMsg {

    /**
     * Domain descriptors.
     */
    private final DomainDescriptor[] descriptors;

    // message class, loaded on first use
    static Class domainsMsgClass;

    /**
     * Constructs a <code>DomainsMsg</code> with the specified  properties.
     *
     * @param context <code>SessionContext</code>
     * @param id      <code>long</code> ID
     * @param d       <code>DomainDescriptor[]</code> descriptors
     */
    public DomainsMsg(SessionContext context, long id, DomainDescriptor[] d) {
        super(context, id);
        Assert.notNull(d);
        descriptors = d;
    }

    /**
     * Returns the domain descriptors.
     *
     * @return <code>DomainDescriptor[]</code> descriptors
     */
    public DomainDescriptor[] getDescriptors() {
        return descriptors;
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
        ((DomainsMsg$Handler) eventHandler).handle(this);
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
            chars[0] ^= 0xd;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
