/*
 * Encodes StoreAccountMsg under message type 42 as two parts: first the domain name, written as a
 * string with ByteBlock, then the Account, written through XmlObjectAssembler. restore reads the
 * two parts in that same order and builds a new message from the caller's context and id.
 * getMessageClass resolves the class named by lookupStrings[1] and caches it in
 * StoreAccountMsg.storeAccountMsgClass.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.vfs.Account;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreAccountMsg$Assembler implements ManagerMsgAssembler {

    /**
     * Index 0 goes to ByteBlock on both write and read; index 1 names the message class.
     */
    private static final String lookupStrings[] = {
        decodeString(prepareChars("")),
        decodeString(prepareChars(""))
    };

    public int getMessageType() {
        return 42;
    }

    public Class getMessageClass() {
        if(StoreAccountMsg.storeAccountMsgClass == null)
          StoreAccountMsg.storeAccountMsgClass = StoreAccountMsg.classForName(lookupStrings[1]);
        return StoreAccountMsg.storeAccountMsgClass;
    }

    public void store(ManagerMsg msg, OutputStream out)
    throws IOException {
        StoreAccountMsg storeMsg = (StoreAccountMsg)msg;
        // The name must come before the account, because restore reads the string first and then
        // the XML object.
        ByteBlock.writeString(storeMsg.getDomainName(), lookupStrings[0], out);
        XmlObjectAssembler.store(storeMsg.getAccount(), out);
    }

    public ManagerMsg restore(SessionContext context, long id, InputStream in)
    throws IOException {
        String domainName = ByteBlock.readString(in, lookupStrings[0]);
        // The cast throws ClassCastException if the stream holds something other than an Account.
        Account account = (Account)XmlObjectAssembler.restore(in);
        // The constructor asserts that both the name and the account are non-null.
        return new StoreAccountMsg(context, id, domainName, account);
    }

    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        // Only a one-character input is XORed, with 94.
        if(chars.length == 1)
          chars[0] ^= 94;
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String decodeString(char[] chars) {
        for(int i = 0; i < chars.length; i++) {
            int key;
            // Index 2 gives key 112; index 7 also gives 112.
            switch(i % 5) {
                case 0:
                    key = 121;
                    break;

                case 1:
                    key = 37;
                    break;

                case 2:
                    key = 112;
                    break;

                case 3:
                    key = 60;
                    break;

                default:
                    key = 94;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return (new String(chars)).intern();
    }
}
