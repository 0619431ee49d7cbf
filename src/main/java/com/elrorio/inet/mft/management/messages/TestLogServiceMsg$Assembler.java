/*
 * Converts TestLogServiceMsg messages to and from a byte stream under message type 0x7a. store
 * writes only the message's ServiceDescriptor, through XmlObjectAssembler. restore reads that
 * descriptor back and builds a new message from it with the caller's context and id. The message
 * class is resolved on first use and cached in TestLogServiceMsg.messageClass.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TestLogServiceMsg$Assembler implements ManagerMsgAssembler {

    /**
     * Computed once, when the class initializes, by passing the stored string through
     * charsFromString and then xorDecode.
     */
    private static final String messageClassName = xorDecode(charsFromString(""));

    public int getMessageType() {
        return 0x7a;
    }

    public Class getMessageClass() {
        // The check is not synchronized, so concurrent first calls may each perform the lookup.
        if(TestLogServiceMsg.messageClass == null)
            TestLogServiceMsg.messageClass = TestLogServiceMsg.classForName(messageClassName);
        return TestLogServiceMsg.messageClass;
    }

    public void store(ManagerMsg message, OutputStream out)
        throws IOException {
        TestLogServiceMsg serviceMsg = (TestLogServiceMsg)message;
        ServiceDescriptor descriptor = serviceMsg.getDescriptor();
        // The id is not written; restore receives it as a parameter.
        XmlObjectAssembler.store(descriptor, out);
    }

    public ManagerMsg restore(SessionContext context, long id, InputStream in)
        throws IOException {
        // A ClassCastException is thrown if the block does not hold a ServiceDescriptor.
        ServiceDescriptor descriptor = (ServiceDescriptor)XmlObjectAssembler.restore(in);
        return new TestLogServiceMsg(context, id, descriptor);
    }

    /**
     * Only a one-character string gets an extra XOR with 0x2e; any other length passes through
     * unchanged.
     */
    private static char[] charsFromString(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x2e);
        }

        return chars;
    }

    /**
     * XORs each char in place with 45, 114, 49, 48 or 46, chosen by index modulo 5, so index 6
     * uses key 114. The result is interned.
     */
    private static String xorDecode(char[] chars) {
        int keyLength = 5;

        for (int i = 0, count = chars.length; i < count; i++) {
            char decodedChar = chars[i];
            switch (i % keyLength) {
                case 0: decodedChar = (char) (chars[i] ^ 45); break;
                case 1: decodedChar = (char) (chars[i] ^ 114); break;
                case 2: decodedChar = (char) (chars[i] ^ 49); break;
                case 3: decodedChar = (char) (chars[i] ^ 48); break;
                default: decodedChar = (char) (chars[i] ^ 46);
            }
            chars[i] = decodedChar;
        }

        return new String(chars).intern();
    }
}
