/*
 * Writes and reads a GetDomainsMsg under message type 30. The message has no payload, so store
 * writes nothing to the stream. Before that, store asserts that the message is exactly
 * GetDomainsMsg, with STRINGS[1] as the assertion text. restore reads nothing and builds the
 * message from the context and id it is given.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetDomainsMsg$Assembler
        implements ManagerMsgAssembler {

    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars(""))};

    public int getMessageType() {
        return 30;
    }

    public Class getMessageClass() {
        return GetDomainsMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream stream)
            throws IOException {

        // getClass is compared for exact equality, so even a subclass of GetDomainsMsg fails the
        // assertion.
        Assert.areEqual(getMessageClass(), msg.getClass(), STRINGS[1]);

    }

    public ManagerMsg restore(SessionContext sc, long id, InputStream stream)
            throws IOException {

        // The stream is not touched, so any bytes after this message are left for the caller to
        // read.
        return new GetDomainsMsg(sc, id);

    }

    // Decodes the encoded string constants.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-char input is XORed with 0x3c here and then with 112 in decode, a total XOR of
            // 76.
            chars[0] ^= 0x3c;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Keys cycle through 112, 89, 69, 36 and 60 by i % 5; for example i = 3 gives key 36.
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
