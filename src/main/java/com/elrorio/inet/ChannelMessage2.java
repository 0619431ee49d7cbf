/*
 * Carries a username and password on a timed message as byte arrays, converting to and from
 * strings through StringTools with the strings[3] table entry on both sides, so a round trip gives
 * back the same text. The string constructor encodes both values and takes its timestamp from
 * readTimestamp on the context, then delegates to the byte-array constructor, which rejects null
 * arrays. Handlers receive the message through accept.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class ChannelMessage2 extends TimedMessage {

    private final byte[] usernameBytes;
    private final byte[] passwordBytes;

    public ChannelMessage2(SessionContext context, long timestamp, byte[] usernameBytes, byte[] passwordBytes) {
        super(context, timestamp);
        Assert.notNull(usernameBytes);
        this.usernameBytes = usernameBytes;
        Assert.notNull(passwordBytes);
        this.passwordBytes = passwordBytes;
    }

    public ChannelMessage2(SessionContext context, String username, String password) {
        this(context, readTimestamp(context), StringTools.encode(username, strings[3]), StringTools.encode(password, strings[3]));
    }

    /**
     * Returns the stored array itself, not a copy, so writes into it change what getUsername later
     * decodes; the same holds for the password bytes.
     */
    public byte[] getUsernameBytes() {
        return usernameBytes;
    }

    public String getUsername() {
        return StringTools.decode(usernameBytes, strings[3]);
    }

    public byte[] getPasswordBytes() {
        return passwordBytes;
    }

    public String getPassword() {
        return StringTools.decode(passwordBytes, strings[3]);
    }

    public String getName() {
        return strings[4];
    }

    public String getParametersString() {
        // Builds the text as table entry 2, timestamp, entry 1, decoded username, entry 0, decoded
        // password, so each call decodes both byte arrays again.
        return new StringBuffer().append(strings[2]).append(timestamp).append(strings[1]).append(getUsername()).append(strings[0]).append(getPassword()).toString();
    }

    /**
     * Throws ClassCastException when the handler is not a MessageEventHandler4.
     */
    protected void accept(EventHandler handler) {
        ((MessageEventHandler4) handler).onMessage(this);
    }

    /**
     * Filled once during class initialization; each entry passes through stringToChars and then
     * xorDecode.
     */
    private static final String[] strings = new String[]{
            xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars(""))
    };

    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xf;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys picked by index modulo 5, so indices 0 and 5
     * share a key, and interns the resulting string.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
