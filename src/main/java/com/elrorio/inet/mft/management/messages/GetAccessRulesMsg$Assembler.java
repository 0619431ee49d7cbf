/*
 * Converts GetAccessRulesMsg objects to and from a byte stream. store writes the message's domain
 * name, and restore reads that one string back and builds a new message from it plus the context
 * and id its caller passes in. Both calls give ByteBlock the same strings entry as their second
 * argument, which keeps the writer and reader paired. The message class is looked up by name once
 * and cached in a static field of GetAccessRulesMsg.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetAccessRulesMsg$Assembler implements ManagerMsgAssembler {

    /**
     * Fixed type code for this message kind; it differs from the 40, 18 and 21 returned by the
     * sibling assemblers in this package.
     */
    public int getMessageType() {
        return 90;
    }

    public Class getMessageClass() {
        // The first call loads the class by name and stores it in GetAccessRulesMsg.messageClass,
        // and later calls return that cached value.
        return GetAccessRulesMsg.messageClass == null ? (GetAccessRulesMsg.messageClass = GetAccessRulesMsg.classForName(strings[1])) : GetAccessRulesMsg.messageClass;
    }

    public void store(ManagerMsg message, OutputStream out) throws IOException {
        // Only the domain name goes into the stream; the id is not written here and reaches
        // restore as a parameter.
        ByteBlock.writeString(((GetAccessRulesMsg) message).getDomainName(), strings[0], out);
    }

    public ManagerMsg restore(SessionContext context, long id, InputStream in) throws IOException {
        String domainName = ByteBlock.readString(in, strings[0]);

        return new GetAccessRulesMsg(context, id, domainName);
    }

    private static final String[] strings = {
    decode(toChars("")),
    decode(toChars(""))};

    // Strings are kept masked and unmasked when the class is loaded.
    private static char[] toChars(String s) {
        // A one-character input has its single char XORed with 0x4d, while longer or empty inputs
        // pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4d;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each char is XORed in place with a key chosen by its index modulo 5, so index 7 takes
        // the case-2 key; intern makes equal results share one instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
