/*
 * Serializes and deserializes StoreAccountTemplateMsg under message type 44. store writes the
 * domain name with ByteBlock.writeString and then the template through XmlObjectAssembler. restore
 * reads the two back in the same order and rebuilds the message from the caller's session context
 * and id. getMessageClass looks up the message class by name on first use and caches it in a
 * static field of StoreAccountTemplateMsg. The string constants are built when the class loads, by
 * the two XOR helpers at the end.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.vfs.AccountTemplate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreAccountTemplateMsg$Assembler implements ManagerMsgAssembler {
    /**
     * Index 0 is the second argument to both the ByteBlock write and read of the domain name, so
     * both sides use the same value. Index 1 is the class name handed to classForName.
     */
    private static final String[] strings = {decodeString(toCharBuffer("")), decodeString(toCharBuffer("")) };

    @Override
    public int getMessageType() {
        return 44;
    }

    @Override
    public Class getMessageClass() {
        // When the shared static is still null, this loads the class named by strings[1] and
        // stores it, so later calls skip the lookup. A class that cannot be found surfaces as
        // NoClassDefFoundError.
        return StoreAccountTemplateMsg.accountTemplateMsgClass == null ? (StoreAccountTemplateMsg.accountTemplateMsgClass = StoreAccountTemplateMsg.classForName(strings[1])) : StoreAccountTemplateMsg.accountTemplateMsgClass;
    }

    @Override
    public void store(final ManagerMsg managerMsg, final OutputStream outputStream) throws IOException {
        ByteBlock.writeString(((StoreAccountTemplateMsg)managerMsg).getDomainName(), strings[0], outputStream);
        // The template follows the domain name on the stream, so restore must read them in the
        // same order.
        XmlObjectAssembler.store(((StoreAccountTemplateMsg)managerMsg).getTemplate(), outputStream);
    }

    @Override
    public ManagerMsg restore(final SessionContext sessionContext, final long id, final InputStream inputStream) throws IOException {
        final String domainName = ByteBlock.readString(inputStream, strings[0]);
        // Throws ClassCastException if the stream holds an object that is not an AccountTemplate.
        final AccountTemplate accountTemplate = (AccountTemplate)XmlObjectAssembler.restore(inputStream);
        return new StoreAccountTemplateMsg(sessionContext, id, domainName, accountTemplate);
    }

    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR before decodeString runs. Longer inputs
        // pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x3f;
        }
        return chars;
    }

    // Decodes the obfuscated string constants with a repeating five-value XOR key
    private static String decodeString(char[] chars) {
        // Each char is XORed with a key chosen by its index modulo 5, so index 7 uses the third
        // key. Interning makes equal constants share one String.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
