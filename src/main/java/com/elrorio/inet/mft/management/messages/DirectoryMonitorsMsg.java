package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Directory Monitors transfer message.
 */
public class DirectoryMonitorsMsg extends ManagerMsg {

    /**
     * Directory Monitors.
     */
    private final DirectoryMonitor[] monitors;

    // message class, loaded on first use
    static Class directoryMonitorsMsgClass;

    /**
     * Constructs a <code>DirectoryMonitorsMsg</code> with the specified
     * properties.
     *
     * @param context <code>SessionContext</code>
     * @param id      <code>long</code> ID
     * @param m       <code>DirectoryMonitor[]</code> monitors
     */
    public DirectoryMonitorsMsg(SessionContext context, long id, DirectoryMonitor[] m) {
        super(context, id);
        Assert.notNull(m);
        monitors = m;
    }

    /**
     * Returns the Directory Monitors.
     *
     * @return <code>DirectoryMonitor[]</code>
     */
    public DirectoryMonitor[] getMonitors() {
        return monitors;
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
        ((DirectoryMonitorsMsg$Handler) eventHandler).handle(this);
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
            chars[0] ^= 0x56;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
