/*
 * Serializes and rebuilds SetRestrictionServicesMsg under message type 136. store writes the
 * domain name through ByteBlock.writeString and then the whole descriptor array as a single object
 * through XmlObjectAssembler. restore reads them back in the same order, so the two methods must
 * stay symmetric. The message id travels outside this body: restore is given it and passes it on
 * unchanged.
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

public class SetRestrictionServicesMsg$Assembler implements ManagerMsgAssembler {

    /**
     * Computed once at class load. The same value is used when writing and when reading the domain
     * name, which keeps both directions consistent.
     */
    private static final String[] STRINGS = {decode(prepare(""))};

    public int getMessageType() {
        // Pairs type code 136 with the class returned by getMessageClass.
        return 136;
    }

    public Class getMessageClass() {
        return SetRestrictionServicesMsg.class;
    }

    public void store(ManagerMsg message, OutputStream out) throws IOException {
        // Passing any other ManagerMsg subclass throws ClassCastException here.
        SetRestrictionServicesMsg restrictionServicesMessage = (SetRestrictionServicesMsg) message;
        ByteBlock.writeString(restrictionServicesMessage.getDomainName(), STRINGS[0], out);
        // The array is stored as one object, not element by element; restore must read it back
        // with one call.
        XmlObjectAssembler.store(restrictionServicesMessage.getDescriptors(), out);
    }

    public ManagerMsg restore(SessionContext context, long messageId, InputStream in) throws IOException {
        String domainName = ByteBlock.readString(in, STRINGS[0]);
        // The restored object must be a ServiceDescriptor array; a single descriptor or any other
        // type fails this cast with ClassCastException.
        ServiceDescriptor[] descriptors = (ServiceDescriptor[]) XmlObjectAssembler.restore(in);
        return new SetRestrictionServicesMsg(context, messageId, domainName, descriptors);
    }

    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is changed, by XOR with 0x24; any other length is
            // returned as is.
            chars[0] ^= 0x24;
        }
        return chars;
    }

    // Unmasks an obfuscated string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Position modulo 5 picks the key: index 6 gives 6 % 5 = 1 and key 16. Applying the
            // same sequence again restores the original characters.
            switch (i % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning gives the canonical instance of the resulting string.
        return new String(chars).intern();
    }
}
