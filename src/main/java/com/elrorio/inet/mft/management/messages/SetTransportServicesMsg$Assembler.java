/*
 * Converts SetTransportServicesMsg to and from a byte stream for message type 134. store writes
 * the domain name through ByteBlock, then the descriptor array, then the configuration array
 * through XmlObjectAssembler. restore reads the same three items in the same order and builds a
 * new message with the supplied context and id. The message class is resolved once by name and
 * cached in the static messageClass field that SetTransportServicesMsg declares. The string table
 * is filled by the two private helpers when the class initializes.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetTransportServicesMsg$Assembler
implements ManagerMsgAssembler {
    /**
     * Entry 0 is passed to both writeString and readString, so store and restore use the same
     * value; entry 1 is the class name that getMessageClass loads.
     */
    private static final String[] strings = {decode(toMaskedChars("")),
            decode(toMaskedChars(""))};

    public SetTransportServicesMsg$Assembler() {
    }

    public int getMessageType() {
        return 134;
    }

    public Class getMessageClass() {
        // The first call loads the class by name and keeps it in the shared static field; later
        // calls return the cached object.
        return SetTransportServicesMsg.messageClass == null
                ? (SetTransportServicesMsg.messageClass = SetTransportServicesMsg.loadClass(strings[1]))
                : SetTransportServicesMsg.messageClass;
    }

    public void store(ManagerMsg msg, OutputStream outputStream)
    throws IOException {
        SetTransportServicesMsg message = (SetTransportServicesMsg) msg;
        ByteBlock.writeString(message.getDomainName(), strings[0], outputStream);
        // restore reads the items back by position, so the order domain name, descriptors,
        // configurations must stay the same on both sides.
        XmlObjectAssembler.store(message.getDescriptors(), outputStream);
        XmlObjectAssembler.store(message.getConfigurations(), outputStream);
    }

    public ManagerMsg restore(SessionContext context, long id,
                              InputStream inputStream)
    throws IOException {
        String domainName = ByteBlock.readString(inputStream, strings[0]);
        // The casts need the stream to hold arrays of exactly these types at these positions;
        // anything else raises ClassCastException.
        ServiceDescriptor[] descriptors = (ServiceDescriptor[]) XmlObjectAssembler.restore(inputStream);
        Configuration[] configurations = (Configuration[]) XmlObjectAssembler.restore(inputStream);
        return new SetTransportServicesMsg(context, id, domainName, descriptors, configurations);
    }

    /**
     * A one-character string has its character XORed with 0x66 before decoding; empty or longer
     * strings pass through unchanged.
     */
    private static char[] toMaskedChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x66;
        }
        return cs;
    }

    // Reverses the XOR masking applied to the embedded string constants.
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            // The key cycles with the index: index 7 gives 7 % 5 = 2, so key 105, and index 4
            // falls to the default key 102.
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 102;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        // intern returns the canonical pooled instance of the string.
        return new String(cs).intern();
    }
}
