package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Directory Monitors transfer message assembler.
 */
public class DirectoryMonitorsMsg$Assembler implements ManagerMsgAssembler {

    /**
     * Returns the type of messages this assembler works with.
     *
     * @return <code>int</code> type
     */
    public int getMessageType() {
        return 152;
    }

    /**
     * Returns the class of messages this assembler works with.
     *
     * @return <code>Class</code> class
     */
    public Class getMessageClass() {
        if (DirectoryMonitorsMsg.directoryMonitorsMsgClass == null) {
            DirectoryMonitorsMsg.directoryMonitorsMsgClass = DirectoryMonitorsMsg.loadClass(messageClassName);
        }
        return DirectoryMonitorsMsg.directoryMonitorsMsgClass;
    }

    /**
     * Stores the specified manager message into the specified output stream.
     *
     * @param message      <code>ManagerMsg</code> message
     * @param outputStream <code>OutputStream</code> output stream
     * @throws IOException if the message could not be stored
     */
    public void store(ManagerMsg message, OutputStream outputStream) throws IOException {
        DirectoryMonitorsMsg m = (DirectoryMonitorsMsg) message;
        XmlObjectAssembler.store(m.getMonitors(), outputStream);
    }

    /**
     * Restores a manager message.
     *
     * @param context     <code>SessionContext</code> context
     * @param id          <code>long</code> id
     * @param inputStream <code>InputStream</code> input stream
     * @return <code>ManagerMsg</code> restored message
     * @throws IOException if the message could not be restored
     */
    public ManagerMsg restore(SessionContext context, long id, InputStream inputStream) throws IOException {
        DirectoryMonitor[] ms = (DirectoryMonitor[]) XmlObjectAssembler.restore(inputStream);
        return new DirectoryMonitorsMsg(context, id, ms);
    }

    private static final String messageClassName = decodeString(decodeChars(""));

    // decodes the obfuscated string constants
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 2;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
