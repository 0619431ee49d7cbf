/*
 * Serializes StoreMonitorMsg under message type 140. store writes the domain name through
 * ByteBlock and then the directory monitor through XmlObjectAssembler. restore reads the two back
 * in that order and rebuilds the message with the caller's session context and id. getMessageClass
 * looks up the message class by name on first use and caches it in StoreMonitorMsg's static field.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreMonitorMsg$Assembler implements ManagerMsgAssembler {
    /**
     * Index 0 is the second argument of the domain-name write and read. Index 1 is the class name
     * used by getMessageClass.
     */
    private static final String[] strings = {decodeString(toCharBuffer("")), decodeString(toCharBuffer("")) };

    @Override
    public int getMessageType() {
        return 140;
    }

    @Override
    public Class getMessageClass() {
        // When the shared static is null, this loads the class named by strings[1] and caches it
        // there for later calls.
        return StoreMonitorMsg.monitorMsgClass == null ? (StoreMonitorMsg.monitorMsgClass = StoreMonitorMsg.classForName(strings[1])) : StoreMonitorMsg.monitorMsgClass;
    }

    @Override
    public void store(final ManagerMsg managerMsg, final OutputStream outputStream) throws IOException {
        ByteBlock.writeString(((StoreMonitorMsg)managerMsg).getDomainName(), strings[0], outputStream);
        // The monitor comes after the domain name on the stream, matching the read order in
        // restore.
        XmlObjectAssembler.store(((StoreMonitorMsg)managerMsg).getMonitor(), outputStream);
    }

    @Override
    public ManagerMsg restore(final SessionContext sessionContext, final long id, final InputStream inputStream) throws IOException {
        final String domainName = ByteBlock.readString(inputStream, strings[0]);
        // Throws ClassCastException if the restored object is not a DirectoryMonitor.
        final DirectoryMonitor directoryMonitor = (DirectoryMonitor)XmlObjectAssembler.restore(inputStream);
        return new StoreMonitorMsg(sessionContext, id, domainName, directoryMonitor);
    }

    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR.
        if (chars.length == 1) {
            chars[0] ^= 0x10;
        }
        return chars;
    }

    // Decodes the obfuscated string constants with a repeating five-value XOR key
    private static String decodeString(char[] chars) {
        // Each char is XORed with the key for its index modulo 5; index 4 uses the fifth key.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
