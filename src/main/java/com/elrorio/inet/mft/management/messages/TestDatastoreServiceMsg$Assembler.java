/*
 * Converts TestDatastoreServiceMsg messages to and from a byte stream under message type 0x79.
 * store takes the descriptor from the message and passes it to XmlObjectAssembler as one XML
 * block. restore reads that block back and wraps it, with the caller's context and id, in a new
 * message. getMessageClass resolves the message class on first use and caches it in a static field
 * of TestDatastoreServiceMsg.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TestDatastoreServiceMsg$Assembler implements ManagerMsgAssembler {

    /**
     * Computed once, when the class initializes, by passing the stored string through
     * charsFromString and then xorDecode.
     */
    private static final String messageClassName = xorDecode(charsFromString(""));

    public int getMessageType() {
        return 0x79;
    }

    public Class getMessageClass() {
        // The null check is not synchronized, so concurrent first calls may each run the lookup
        // before one result is kept.
        if(TestDatastoreServiceMsg.messageClass == null)
            TestDatastoreServiceMsg.messageClass = TestDatastoreServiceMsg.classForName(messageClassName);
        return TestDatastoreServiceMsg.messageClass;
    }

    public void store(ManagerMsg message, OutputStream out)
        throws IOException {
        TestDatastoreServiceMsg serviceMsg = (TestDatastoreServiceMsg)message;
        ServiceDescriptor descriptor = serviceMsg.getDescriptor();
        // Only the descriptor goes into the body; restore gets the id and context from its caller
        // instead.
        XmlObjectAssembler.store(descriptor, out);
    }

    public ManagerMsg restore(SessionContext context, long id, InputStream in)
        throws IOException {
        // A ClassCastException is thrown if the block deserializes to anything other than a
        // ServiceDescriptor.
        ServiceDescriptor descriptor = (ServiceDescriptor)XmlObjectAssembler.restore(in);
        return new TestDatastoreServiceMsg(context, id, descriptor);
    }

    /**
     * Only a one-character string gets an extra XOR with 0x78 here; any other length is returned
     * unchanged.
     */
    private static char[] charsFromString(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x78);
        }

        return chars;
    }

    /**
     * XORs each char in place with a key picked by index modulo 5, so index 7 uses 7 % 5 = 2, key
     * 15. The result is interned.
     */
    private static String xorDecode(char[] chars) {
        int keyLength = 5;

        for (int i = 0, count = chars.length; i < count; i++) {
            char decodedChar = chars[i];
            switch (i % keyLength) {
                case 0: decodedChar = (char) (chars[i] ^ 44); break;
                case 1: decodedChar = (char) (chars[i] ^ 123); break;
                case 2: decodedChar = (char) (chars[i] ^ 15); break;
                case 3: decodedChar = (char) (chars[i] ^ 108); break;
                default: decodedChar = (char) (chars[i] ^ 120);
            }
            chars[i] = decodedChar;
        }

        return new String(chars).intern();
    }
}
