/*
 * Logger with one method per kind of protocol traffic, each writing a fixed prefix from the labels
 * table followed by the argument's toString. Header, separator and footer lines are plain info
 * calls. The message, reply, packet, response and negotiation methods first return when the
 * configured level ranks above INFO, so no string is built or passed to info at those levels.
 * logError has no such check and passes the throwable's toString to error.
 */
package com.elrorio.inet;

import com.elrorio.util.Logger;

import java.io.PrintStream;

public class ProtocolLogger extends Logger {
    /**
     * Entries are indexed by the method that uses them: 0 message, 1 separator, 2 header, 3
     * response, 4 footer, 5 packet, 6 reply, 7 negotiation, 8 error; reordering the array changes
     * every prefix.
     */
    private static final String[] labels = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    public ProtocolLogger(Level level, PrintStream ps) {
        super(level, ps);
    }

    public void logSeparator() {
        info(labels[1]);
    }

    public ProtocolLogger(PrintStream ps) {
        super(ps);
    }

    public void logFooter() {
        info(labels[4]);
    }

    public void logHeader() {
        info(labels[2]);
    }

    public void logEvent(AlgorithmNegotiation algorithmNegotiation) {
        // The same level guard opens every traffic method; it skips the concatenation and the
        // toString call on the argument when the level ranks above INFO.
        if (getLevel().compareTo(Level.INFO) > 0) {
            return;
        }
        info(new StringBuffer().append(labels[7]).append(algorithmNegotiation).toString());
    }

    public void logPacket(Identity identity) {
        if (getLevel().compareTo(Level.INFO) > 0) {
            return;
        }
        info(new StringBuffer().append(labels[5]).append(identity).toString());
    }

    public void logResponse(Identity identity) {
        if (getLevel().compareTo(Level.INFO) > 0) {
            return;
        }
        info(new StringBuffer().append(labels[3]).append(identity).toString());
    }

    public void logMessage(Message message) {
        if (getLevel().compareTo(Level.INFO) > 0) {
            return;
        }
        info(new StringBuffer().append(labels[0]).append(message).toString());
    }

    public void logReply(Message message) {
        if (getLevel().compareTo(Level.INFO) > 0) {
            return;
        }
        info(new StringBuffer().append(labels[6]).append(message).toString());
    }

    public void logError(Throwable throwable) {
        // A null throwable throws NullPointerException here, since toString is called on it
        // directly.
        error(new StringBuffer().append(labels[8]).append(throwable.toString()).toString());
    }

    // Undoes the XOR masking of the string table.
    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        // A one-character input gets an extra XOR before decodeString applies its positional keys;
        // longer inputs pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x65;
        }
        return chars;
    }

    /**
     * Applies a five-key XOR cycle chosen by index modulo 5 in place, then interns the result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
