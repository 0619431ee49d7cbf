/*
 * Encodes and decodes a single-line text command carried as a DualValueEvent with two string
 * values. write emits the command name, then the first value when it is a valid string, then the
 * second value, each as a separate token with the same separator. read reverses this: it checks
 * the name, reads up to two quoted tokens and picks which one becomes each value. The event class
 * is cached in DualValueEvent's own static field, so this codec and that class share one lookup.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextMessageCodec2 implements CommandCodec {

    private static final String empty = "";
    private static final String[] strings = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public String getName() {
        return strings[0];
    }

    public Class getType() {
        return DualValueEvent.cachedClass == null ? (DualValueEvent.cachedClass = DualValueEvent.loadClass(strings[2])) : DualValueEvent.cachedClass;
    }

    public String getKeyword() {
        return strings[3];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(Command command, OutputStream os) throws IOException {
        DualValueEvent e = (DualValueEvent) command;
        TokenIo.writeToken(getName(), strings[1], false, false, os);
        String ident = e.getFirstValue();
        // Skipped when StringTools.isValidString rejects it, so the peer may receive only the name
        // and the second value.
        if (StringTools.isValidString(ident)) {
            TokenIo.writeToken(empty + ident, strings[1], false, true, os);
        }
        TokenIo.writeToken(e.getSecondValue(), strings[1], false, true, os);
    }

    public Command read(SessionContext ctx, InputStream is) throws IOException {
        String name = TokenIo.readToken(is, false, strings[1]);
        if (!name.equalsIgnoreCase(getName())) {
            // A different command name makes this codec decline with null; the name token has
            // already been read from is by then.
            return null;
        }
        String tok1 = TokenIo.readQuotedToken(is, strings[1]);
        String tok2 = TokenIo.readQuotedToken(is, strings[1]);
        // If tok1 is non-null and passes the prefix test, the event gets tok2 (or empty when
        // absent) and tok1; otherwise it gets tok1 (or empty) and empty.
        return tok1 != null && tok1.startsWith(empty) ?
                new DualValueEvent(ctx, tok2 != null ? tok2 : empty, tok1) :
                new DualValueEvent(ctx, tok1 != null ? tok1 : empty, empty);
    }

    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= (char) 0x30;
        }
        return cs;
    }

    // Decodes an XOR-obfuscated string with a five-position key.
    private static String xorDecode(char[] s) {
        for (int i = 0, j = s.length; i < j; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 48;
                    break;
            }
            s[i] ^= (char) key;
        }
        return new String(s).intern();
    }
}
