/*
 * Serializes StoreDomainMsg under message type 32. Its payload is only the domain descriptor,
 * written and read by XmlObjectAssembler. restore wraps the descriptor read back with the caller's
 * session context and id. getMessageClass looks up the message class by name on first use and
 * caches it in StoreDomainMsg's static field.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreDomainMsg$Assembler implements ManagerMsgAssembler {
    /**
     * A single constant, the class name used by getMessageClass.
     */
    private static final String strings = decodeString(toCharBuffer(""));

    @Override
    public int getMessageType() {
        return 32;
    }

    @Override
    public Class getMessageClass() {
        // On the first call this loads the class by name and stores it in StoreDomainMsg's static
        // field. Later calls return the cached Class.
        return StoreDomainMsg.storeDomainMsgClass == null ? (StoreDomainMsg.storeDomainMsgClass = StoreDomainMsg.classForName(strings)) : StoreDomainMsg.storeDomainMsgClass;
    }

    @Override
    public void store(final ManagerMsg managerMsg, final OutputStream outputStream) throws IOException {
        // No domain name is written for this type, unlike the other Store assemblers, so restore
        // reads only the descriptor.
        XmlObjectAssembler.store(((StoreDomainMsg)managerMsg).getDescriptor(), outputStream);
    }

    @Override
    public ManagerMsg restore(final SessionContext sessionContext, final long id, final InputStream inputStream) throws IOException {
        // Throws ClassCastException if the restored object is not a DomainDescriptor.
        final DomainDescriptor domainDescriptor = (DomainDescriptor)XmlObjectAssembler.restore(inputStream);
        return new StoreDomainMsg(sessionContext, id, domainDescriptor);
    }

    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR.
        if (chars.length == 1) {
            chars[0] ^= 0x2c;
        }
        return chars;
    }

    // Decodes the obfuscated string constant with a repeating five-value XOR key
    private static String decodeString(char[] chars) {
        // Each char is XORed with the key for its index modulo 5; index 6 uses the second key.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
