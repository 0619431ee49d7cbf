package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Failover service configuration transfer message assembler.
 */
public class FailoverServiceConfigurationMsg$Assembler implements ManagerMsgAssembler {

    /**
     * Returns the type of messages this assembler works with.
     *
     * @return <code>int</code> type
     */
    public int getMessageType() {
        return 27;
    }

    /**
     * Returns the class of messages this assembler works with.
     *
     * @return <code>Class</code> class
     */
    public Class getMessageClass() {
        if (FailoverServiceConfigurationMsg.failoverServiceConfigurationMsgClass == null) {
            FailoverServiceConfigurationMsg.failoverServiceConfigurationMsgClass =
                    FailoverServiceConfigurationMsg.loadClass(messageClassName);
        }
        return FailoverServiceConfigurationMsg.failoverServiceConfigurationMsgClass;
    }

    /**
     * Stores the specified manager message into the specified output stream.
     *
     * @param message      <code>ManagerMsg</code> message
     * @param outputStream <code>OutputStream</code> output stream
     * @throws IOException if the message could not be stored
     */
    public void store(ManagerMsg message, OutputStream outputStream) throws IOException {
        XmlObjectAssembler.store(((FailoverServiceConfigurationMsg) message).getConfiguration(), outputStream);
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
        FailoverServiceConfiguration conf = (FailoverServiceConfiguration) XmlObjectAssembler.restore(inputStream);
        return new FailoverServiceConfigurationMsg(context, id, conf);
    }

    private static final String messageClassName = decodeString(decodeChars(""));

    // decodes the obfuscated string constants
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x29;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
