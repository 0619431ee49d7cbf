/*
 * Writes and reads a GetDirectoryMonitorsMsg under message type 151; its only payload is the
 * domain name. store casts the generic message and writes that name with ByteBlock.writeString
 * under the tag STRINGS[0]. restore reads the name back with the same tag and builds the message
 * from the session context and id it is given. Both methods must use the same tag, or restore
 * cannot read what store wrote. STRINGS is built once, when the class loads, by passing each
 * literal through toChars and then decode.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetDirectoryMonitorsMsg$Assembler
        implements ManagerMsgAssembler {

    /**
     * Index 0 is the field tag shared by store and restore, so changing it makes streams written
     * with the old tag unreadable.
     */
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars(""))};

    public int getMessageType() {
        // The type codes in the assemblers shown are 151, 30, 23 and 26, one for each message
        // class.
        return 151;
    }

    public Class getMessageClass() {
        return GetDirectoryMonitorsMsg.class;
    }

    public void store(ManagerMsg aMsg, OutputStream stream)
            throws IOException {

        // This assembler casts instead of asserting the class, so a different ManagerMsg subclass
        // fails here with a ClassCastException.
        GetDirectoryMonitorsMsg msg = (GetDirectoryMonitorsMsg) aMsg;

        ByteBlock.writeString(msg.getDomainName(), STRINGS[0], stream);

    }

    public ManagerMsg restore(SessionContext sc, long id, InputStream stream)
            throws IOException {
        // The id comes from the caller and is not read from this stream; a null name would be
        // rejected by the constructor's Assert.notNull.
        String domainName = ByteBlock.readString(stream, STRINGS[0]);

        return new GetDirectoryMonitorsMsg(sc, id, domainName);

    }

    // Decodes the encoded string constants.
    private static char[] toChars(String s) {
        // toCharArray gives a separate array, so the literal is left unchanged. Only a one-char
        // input is XORed with 0x41; decode then XORs index 0 with 98, so that char ends up XORed
        // with 0x41 ^ 98 = 35 in total.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x41;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each char is XORed in place with a key picked by i % 5 from 98, 10, 64, 35 and 65; for
        // example i = 7 gives 7 % 5 = 2, so the key is 64. Running it twice on the same chars
        // restores them, since XOR undoes itself.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern makes equal results share one String instance.
        return new String(chars).intern();
    }

}
