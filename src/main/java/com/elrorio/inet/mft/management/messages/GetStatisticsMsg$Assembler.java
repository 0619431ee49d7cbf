/*
 * Assembler for message type 80, whose only body is the domain name. Its layout matches the
 * reports assembler, with the indexes swapped: strings[0] names the class and strings[1] goes to
 * both ByteBlock calls. store casts the message to GetStatisticsMsg and writes the name with
 * ByteBlock.writeString. restore reads it with ByteBlock.readString and builds a GetStatisticsMsg
 * from it. getMessageClass resolves the class once through GetStatisticsMsg.classForName and
 * caches it in a static field.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetStatisticsMsg$Assembler implements ManagerMsgAssembler {
    public int getMessageType() {
        return 80;
    }

    public Class getMessageClass() {
        // A failed lookup throws before the assignment, so the cache stays null and later calls
        // retry.
        if (cachedMessageType == null) {
            cachedMessageType = GetStatisticsMsg.classForName(strings[0]);
            return cachedMessageType;
        } else {
            return cachedMessageType;
        }
    }

    public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
        // The unchecked cast means a message of another class fails here with ClassCastException.
        GetStatisticsMsg msg = (GetStatisticsMsg) managerMsg;
        ByteBlock.writeString(msg.getDomainName(), strings[1], outputStream);
    }

    public ManagerMsg restore(SessionContext sessionContext, long requestId, InputStream inputStream) throws IOException {
        // Reads with the same extra argument store used for writing; changing one side alone
        // breaks the pairing.
        String domainName = ByteBlock.readString(inputStream, strings[1]);
        return new GetStatisticsMsg(sessionContext, requestId, domainName);
    }

    private static Class cachedMessageType;
    private static final String[] strings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    // Single-character strings get an extra XOR before decoding.
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        // Net effect on a one-character input is 0x59 ^ 102 = 63 at index 0.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 0x59);
        return chars;
    }

    // XORs each character with a repeating five-value key.
    private static String decodeString(char[] chars) {
        for (int i = 0, j = chars.length; j > i; i++) {
            int key;
            // Index 3 uses key 82 and index 5 starts over at 102.
            switch (i % 5) {
                case 0:  key = 102; break;
                case 1:  key = 37;  break;
                case 2:  key = 33;  break;
                case 3:  key = 82;  break;
                default: key = 89;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
