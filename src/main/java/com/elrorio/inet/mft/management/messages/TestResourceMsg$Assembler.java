/*
 * Converts TestResourceMsg messages to and from a byte stream under message type 0x7b. store
 * writes only the message's ResourceDescriptor, through XmlObjectAssembler. restore reads that
 * descriptor back and builds a new message with the caller's context and id. The message class is
 * resolved on first use and cached in TestResourceMsg.messageClass.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TestResourceMsg$Assembler implements ManagerMsgAssembler {

    /**
     * Computed once, when the class initializes, by passing the stored string through
     * charsFromString and then xorDecode.
     */
    private static final String messageClassName = xorDecode(charsFromString(""));

    public int getMessageType() {
        return 0x7b;
    }

    public Class getMessageClass() {
        // The check is not synchronized, so concurrent first calls may each perform the lookup.
        if(TestResourceMsg.messageClass == null)
            TestResourceMsg.messageClass = TestResourceMsg.classForName(messageClassName);
        return TestResourceMsg.messageClass;
    }

    public void store(ManagerMsg message, OutputStream out)
        throws IOException {
        TestResourceMsg serviceMsg = (TestResourceMsg)message;
        ResourceDescriptor descriptor = serviceMsg.getDescriptor();
        // Only the descriptor is written; restore receives the id and context as parameters.
        XmlObjectAssembler.store(descriptor, out);
    }

    public ManagerMsg restore(SessionContext context, long id, InputStream in)
        throws IOException {
        // A ClassCastException is thrown if the block does not hold a ResourceDescriptor.
        ResourceDescriptor descriptor = (ResourceDescriptor)XmlObjectAssembler.restore(in);
        return new TestResourceMsg(context, id, descriptor);
    }

    /**
     * Only a one-character string gets an extra XOR with 0x38; any other length is unchanged.
     */
    private static char[] charsFromString(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x38);
        }

        return chars;
    }

    /**
     * XORs each char in place with 22, 58, 17, 61 or 56, chosen by index modulo 5, so index 8 uses
     * key 61. The result is interned.
     */
    private static String xorDecode(char[] chars) {
        int keyLength = 5;

        for (int i = 0, count = chars.length; i < count; i++) {
            char decodedChar = chars[i];
            switch (i % keyLength) {
                case 0: decodedChar = (char) (chars[i] ^ 22); break;
                case 1: decodedChar = (char) (chars[i] ^ 58); break;
                case 2: decodedChar = (char) (chars[i] ^ 17); break;
                case 3: decodedChar = (char) (chars[i] ^ 61); break;
                default: decodedChar = (char) (chars[i] ^ 56);
            }
            chars[i] = decodedChar;
        }

        return new String(chars).intern();
    }
}
