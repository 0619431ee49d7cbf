/*
 * Serializes StoreGroupMsg under message type 52. store writes the domain name with ByteBlock and
 * then the group with XmlObjectAssembler. restore reads them back in that order and builds the
 * message with the caller's context and id. getMessageClass looks up the message class by name on
 * first use and caches it in StoreGroupMsg's static field.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.vfs.Group;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreGroupMsg$Assembler implements ManagerMsgAssembler {
    /**
     * The order differs from the other assemblers here: index 0 is the class name, and index 1 is
     * the second argument of the domain-name write and read.
     */
    private static final String[] strings = {decodeString(toCharBuffer("")), decodeString(toCharBuffer("")) };

    @Override
    public int getMessageType() {
        return 52;
    }

    @Override
    public Class getMessageClass() {
        // Looks up the class named by strings[0] only while the shared cache is null, then stores
        // the result for later calls.
        return StoreGroupMsg.groupMsgClass == null ? (StoreGroupMsg.groupMsgClass = StoreGroupMsg.classForName(strings[0])) : StoreGroupMsg.groupMsgClass;
    }

    @Override
    public void store(final ManagerMsg managerMsg, final OutputStream outputStream) throws IOException {
        ByteBlock.writeString(((StoreGroupMsg)managerMsg).getDomainName(), strings[1], outputStream);
        // The group must follow the domain name, because restore reads in the same order.
        XmlObjectAssembler.store(((StoreGroupMsg)managerMsg).getGroup(), outputStream);
    }

    @Override
    public ManagerMsg restore(final SessionContext sessionContext, final long id, final InputStream inputStream) throws IOException {
        final String domainName = ByteBlock.readString(inputStream, strings[1]);
        // Throws ClassCastException if the restored object is not a Group.
        final Group group = (Group)XmlObjectAssembler.restore(inputStream);
        return new StoreGroupMsg(sessionContext, id, domainName, group);
    }

    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR.
        if (chars.length == 1) {
            chars[0] ^= 0x5c;
        }
        return chars;
    }

    // Decodes the obfuscated string constants with a repeating five-value XOR key
    private static String decodeString(char[] chars) {
        // Each char is XORed with the key chosen by its index modulo 5; index 9 uses the fifth
        // key.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
