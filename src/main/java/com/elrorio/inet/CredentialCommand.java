package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

/**
 * Credential command that carries user bytes and optional password bytes on top of the host and
 * port handled by BinaryParamCommand, and always passes DEFAULT_BYTES as the base parameter.
 * createFromBytes takes raw bytes with the id from lookupIdOf. createFromStrings encodes each
 * string through StringTools with strings[0] and uses lookupAltIdOf. The getters decode with the
 * same strings[0], so text and bytes convert symmetrically. getParametersString extends the base
 * parameter text with a fixed suffix, plus a further piece only when a password is present.
 */
public final class CredentialCommand extends BinaryParamCommand {

    public static final String DEFAULT_TEXT = decodeString(decodeChars(""));

    private static final String[] strings = new String[] {

        decodeString(decodeChars("")),
        /* 1 */ decodeString(decodeChars("")),
        /* 2 */ decodeString(decodeChars("")),

    };

    /**
     * Static fields initialize in textual order, so this must stay below DEFAULT_TEXT and strings.
     * Placed above them, strings would still be null here.
     */
    public static final byte[] DEFAULT_BYTES = StringTools.encode(DEFAULT_TEXT, strings[0]);

    private final byte[] userBytes;
    private final byte[] passwordBytes;

    public static CredentialCommand createFromBytes(SessionContext context, byte[] host, byte[] port, byte[] userBytes, byte[] password) {
        return new CredentialCommand(context, lookupIdOf(context), host, port, userBytes, password);
    }

    public static CredentialCommand createFromStrings(SessionContext context, String host, String port, String userBytes, String password) {
        // A null password stays null. Host, port and user are handed to encode without a null
        // check.
        return new CredentialCommand(context, lookupAltIdOf(context), StringTools.encode(host, strings[0]), StringTools.encode(port, strings[0]), StringTools.encode(userBytes, strings[0]), password != null ? StringTools.encode(password, strings[0]) : null);
    }

    public CredentialCommand(SessionContext context, long sessionId, byte[] host, byte[] port, byte[] userBytes, byte[] passwordBytes) {
        super(context, sessionId, host, port, DEFAULT_BYTES);
        // Only the user is required. The password may be null, and getPassword and
        // getParametersString both check for that.
        Assert.notNull(userBytes);
        this.userBytes = userBytes;
        this.passwordBytes = passwordBytes;
    }

    public byte[] getUserBytes() {
        // Returns the field array itself, so changes a caller makes to it show through in this
        // command.
        return userBytes;
    }

    public String getUser() {
        return StringTools.decode(userBytes, strings[0]);
    }

    public byte[] getPasswordBytes() {
        return passwordBytes;
    }

    public String getPassword() {
        return passwordBytes != null? StringTools.decode(passwordBytes, strings[0]) : null;
    }

    public String getParametersString() {
        // The extra part is appended only when password bytes exist; otherwise an empty string is
        // appended.
        return new StringBuffer()
            .append(super.getParametersString()).append(strings[2])
            .append(passwordBytes != null ? strings[1] : "").toString();
    }

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'a';
        }
        return chars;
    }

    /**
     * Same per-index XOR as the other helpers in this package, with its own five masks, applied in
     * place and then interned.
     */
    private static String decodeString(char[] chars) { // 0-4 scrambler
        for (int i = 0, length = chars.length; i < length; i++) {
            int mask;
            switch(i % 5) {
                case 0:
                    mask = 47;
                    break;
                case 1:
                    mask = 94;
                    break;
                case 2:
                    mask = 37;
                    break;
                case 3:
                    mask = 69;
                    break;
                default:
                    mask = 97;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

}
