/*
 * Maps a server status code to a TransferException or one of its subtypes. exceptionFor takes the
 * code from the StatusMessage carried by a MismatchException and keeps that exception as the
 * cause. exceptionForCode takes the StatusMessage directly and attaches no cause. Both methods
 * pick fixed texts from a table that is built once, when the class loads.
 */
package com.elrorio.inet.session;

import com.elrorio.inet.StatusMessage;

public class ExceptionFactory {
    /**
     * Table of fixed texts indexed by the switch cases below. Index 4 is also the fallback text
     * when no other message is available. Indexes 2 and 3 are used only by exceptionForCode, when
     * the caller passes no message.
     */
    private static final String[] encodedStrings = {decode(
            toChars("")), decode(toChars("")),
            decode(toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(toChars("")),
            decode(toChars(""))};

    private ExceptionFactory() {}

    public static TransferException exceptionFor(MismatchException e,
                                                 String message) {
        // The cast requires the mismatch's actual value to be a StatusMessage; any other value
        // throws ClassCastException. Codes 2 and 3 give PathException and DetailException with the
        // caller's message, and unlike the other cases they carry no cause.
        switch (((StatusMessage) e.getActual()).getCode()) {
            case 1: // '\001'
                return new TransferException(encodedStrings[1], e);

            case 4: // '\004'
                return new TransferException(encodedStrings[4], e);

            case 5: // '\005'
                return new TransferException(encodedStrings[0], e);

            case 8: // '\b'
                return new TransferException(encodedStrings[5], e);

            case 7: // '\007'
                return new TransferException(encodedStrings[6], e);

            case 2: // '\002'
                return new PathException(message);

            case 3: // '\003'
                return new DetailException(message);
        }
        // Reached by any code other than 1 to 5, 7 and 8. The mismatch's own message is reused, or
        // the index 4 text when that message is null, so code 6 with a null message reads the same
        // as code 4.
        return e.getMessage() == null ? new TransferException(encodedStrings[4],
                e) : new TransferException(e.getMessage(), e);
    }

    public static TransferException exceptionForCode(StatusMessage status,
                                                     String message) {
        switch (status.getCode()) {
            case 1: // '\001'
                return new TransferException(encodedStrings[1]);

            case 4: // '\004'
                return new TransferException(encodedStrings[4]);

            case 5: // '\005'
                return new TransferException(encodedStrings[0]);

            case 8: // '\b'
                return new TransferException(encodedStrings[5]);

            case 7: // '\007'
                return new TransferException(encodedStrings[6]);

            // For codes 2 and 3 a non-null caller message takes priority over the table entry.
            case 2: // '\002'
                if (message != null)
                    return new PathException(message);

                return new PathException(encodedStrings[2]);

            case 3: // '\003'
                if (message != null)
                    return new DetailException(message);

                return new DetailException(encodedStrings[3]);
        }
        return message != null ? new TransferException(message) : new TransferException(
                encodedStrings[4]);
    }

    /**
     * Changes only the char of a one-char input, using the key that decode applies at positions 4
     * mod 5; longer inputs come back unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 0x68);
        return chars;
    }

    /**
     * XORs each char in place with one of five keys chosen by index mod 5, so index 7 uses the key
     * for index 2. The result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0: // '\0'
                    chars[i] = (char) (chars[i] ^ 0x7a);
                    break;

                case 1: // '\001'
                    chars[i] = (char) (chars[i] ^ 0x32);
                    break;

                case 2: // '\002'
                    chars[i] = (char) (chars[i] ^ 0x68);
                    break;

                case 3: // '\003'
                    chars[i] = (char) (chars[i] ^ 0x5c);
                    break;

                default:
                    chars[i] = (char) (chars[i] ^ 0x68);
                    break;
            }
        }

        return (new String(chars)).intern();
    }
}
