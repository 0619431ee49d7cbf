/*
 * Converts GetAccountsMsg objects to and from a byte stream. store writes the domain name, and
 * restore reads it back and builds a message from it plus the context and id passed in by its
 * caller. Both calls give ByteBlock strings[1] as their second argument, so the writer and reader
 * stay paired. The message class is resolved from strings[0] on first use and cached in
 * GetAccountsMsg.messageClass.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetAccountsMsg$Assembler implements ManagerMsgAssembler {

    /**
     * Fixed type code for this message kind, distinct from the 90, 18 and 21 used by the sibling
     * assemblers.
     */
    public int getMessageType() {
        return 40;
    }

    public Class getMessageClass() {
        // The class is looked up on the first call only; after that the cached value in
        // GetAccountsMsg.messageClass is returned.
        return GetAccountsMsg.messageClass == null ? (GetAccountsMsg.messageClass = GetAccountsMsg.classForName(strings[0])) : GetAccountsMsg.messageClass;
    }

    public void store(ManagerMsg message, OutputStream out) throws IOException {
        // The domain name is the only field written; the message id is not part of this payload
        // and arrives in restore as an argument.
        ByteBlock.writeString(((GetAccountsMsg) message).getDomainName(), strings[1], out);
    }

    public ManagerMsg restore(SessionContext context, long id, InputStream in) throws IOException {
        String domainName = ByteBlock.readString(in, strings[1]);

        return new GetAccountsMsg(context, id, domainName);
    }

    private static final String[] strings = {
    decode(toChars("")),
    decode(toChars(""))};

    // Strings are kept masked and unmasked when the class is loaded.
    private static char[] toChars(String s) {
        // A single-character input is XORed with 0x6a; inputs of any other length, including
        // empty, pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6a;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // XORs every char in place with a key that repeats every five positions, so for example
        // index 8 uses the case-3 key; the string built from the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
