/*
 * Logger that writes fixed messages for session start and end, for each packet sent or received,
 * and for errors. All of its texts come from a table built once, when the class loads. Packet
 * lines are built only when the level lets INFO through.
 */
package com.elrorio.inet.session;

import com.elrorio.util.Logger;

import java.io.PrintStream;

public class ProtocolLogger extends Logger {
    private static final String[] encodedStrings = {decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    public ProtocolLogger(Level level, PrintStream stream) {
        super(level, stream);
    }

    public ProtocolLogger(PrintStream stream) {
        super(stream);
    }

    public void logStart() {
        info(encodedStrings[4]);
    }

    public void logEnd() {
        info(encodedStrings[0]);
    }

    public void logSent(Packet packet) {
        // A level ranked above INFO suppresses the line before any text is built, so
        // packet.toString is not called.
        if (getLevel().compareTo(Level.INFO) > 0) {
            return;
        } else {
            info((new StringBuffer()).append(encodedStrings[2]).append(
                    packet).toString());
            return;
        }
    }

    public void logReceived(Packet packet) {
        if (getLevel().compareTo(Level.INFO) > 0) {
            return;
        } else {
            info((new StringBuffer()).append(encodedStrings[3]).append(
                    packet).toString());
            return;
        }
    }

    /**
     * Has no level check of its own. The throwable must not be null, because toString is called on
     * it.
     */
    public void logError(Throwable throwable) {
        error((new StringBuffer()).append(encodedStrings[1]).append(
                throwable.toString()).toString());
    }

    /**
     * Changes only the char of a one-char input, using the key that decode applies at positions 4
     * mod 5.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 0x49);
        return chars;
    }

    /**
     * XORs each char in place with one of five keys chosen by index mod 5, then interns the
     * result.
     */
    private static String decode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0: // '\0'
                    chars[i] = (char) (chars[i] ^ 0x2f);
                    break;

                case 1: // '\001'
                    chars[i] = (char) (chars[i] ^ 0x59);
                    break;

                case 2: // '\002'
                    chars[i] = (char) (chars[i] ^ 0x50);
                    break;

                case 3: // '\003'
                    chars[i] = (char) (chars[i] ^ 0x47);
                    break;

                default:
                    chars[i] = (char) (chars[i] ^ 0x49);
                    break;
            }
        }

        return (new String(chars)).intern();
    }

}
