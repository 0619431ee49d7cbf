/*
 * Serializes and rebuilds SetPasswordServiceMsg under message type 137. store writes the domain
 * name through ByteBlock.writeString and then the descriptor through XmlObjectAssembler. restore
 * reads the same two fields in the same order, so a change to one side must be mirrored in the
 * other. The message id is not written by store; restore receives it as a parameter and hands it
 * to the constructor.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetPasswordServiceMsg$Assembler implements ManagerMsgAssembler {

    /**
     * Built once at class load by prepare followed by decode. The same interned value is the
     * second argument to both writeString and readString, so both directions agree on it.
     */
    private static final String[] STRINGS = {decode(prepare(""))};

    public int getMessageType() {
        // Pairs type code 137 with the class returned by getMessageClass.
        return 137;
    }

    public Class getMessageClass() {
        return SetPasswordServiceMsg.class;
    }

    public void store(ManagerMsg message, OutputStream out) throws IOException {
        // A ManagerMsg of any other subclass makes this cast throw ClassCastException.
        SetPasswordServiceMsg passwordServiceMessage = (SetPasswordServiceMsg) message;
        ByteBlock.writeString(passwordServiceMessage.getDomainName(), STRINGS[0], out);
        XmlObjectAssembler.store(passwordServiceMessage.getDescriptor(), out);
    }

    public ManagerMsg restore(SessionContext context, long messageId, InputStream in) throws IOException {
        String domainName = ByteBlock.readString(in, STRINGS[0]);
        // The cast expects the next object in the stream to be a ServiceDescriptor; any other type
        // throws ClassCastException before the constructor's null checks run.
        ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(in);
        return new SetPasswordServiceMsg(context, messageId, domainName, descriptor);
    }

    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character input is changed, by XOR with 0x4a; any other length comes back
        // unchanged as a new char array.
        if (chars.length == 1) {
            chars[0] ^= 0x4a;
        }
        return chars;
    }

    // Unmasks an obfuscated string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is chosen by position modulo 5: index 7 gives 7 % 5 = 2 and key 6. XOR is
            // its own inverse, so running the same key sequence twice restores the input.
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the canonical instance, so equal strings built elsewhere share one
        // reference.
        return new String(chars).intern();
    }
}
