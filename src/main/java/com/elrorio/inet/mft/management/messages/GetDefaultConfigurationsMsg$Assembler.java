/*
 * Converts GetDefaultConfigurationsMsg objects to and from a stream for a message with no payload.
 * store writes no bytes and only checks that the message's class matches. restore reads nothing
 * and builds the message from the context and id its caller passes. The message class is resolved
 * by name once and cached in GetDefaultConfigurationsMsg.messageClass.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetDefaultConfigurationsMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        // Fixed type code for this message kind, distinct from the 90, 40 and 18 of the sibling
        // assemblers.
        return 21;
    }

    public Class getMessageClass() {
        // The first call looks up the class and stores it; every later call returns the cached
        // GetDefaultConfigurationsMsg.messageClass.
        return GetDefaultConfigurationsMsg.messageClass == null ? (GetDefaultConfigurationsMsg.messageClass = GetDefaultConfigurationsMsg.classForName(strings[1])) : GetDefaultConfigurationsMsg.messageClass;
    }

    public void store(ManagerMsg message, OutputStream out) throws IOException {
        // No bytes go to out; the call only compares the expected class with the message's actual
        // class, with strings[0] as the third argument.
        Assert.areEqual(getMessageClass(), message.getClass(), strings[0]);
    }

    public ManagerMsg restore(SessionContext context, long id, InputStream in) throws IOException {
        // The stream is not read, because the message carries only its context and id.
        return new GetDefaultConfigurationsMsg(context, id);
    }

    private static final String[] strings = {
    decode(toChars("")),
    decode(toChars(""))};

    // Strings are kept masked and unmasked when the class is loaded.
    private static char[] toChars(String s) {
        // A one-character input is XORed with 0x1a; inputs of any other length are returned
        // unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1a;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each char is XORed in place with the key for its index modulo 5, so indexes 2 and 7
        // share a key; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
