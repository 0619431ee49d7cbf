/*
 * Reads and writes ValueEvent3 commands as two tokens: the codec name, then the value. Both
 * directions pass strings[1] to TokenIo. getType loads the event class by name on first use and
 * caches it in the shared ValueEvent3.cachedClass field.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringMessageCodec6 implements CommandCodec {

    private static final String[] strings;

    static {
    	String[] values = new String[4];
		values[0] = decode(toChars(""));
		values[1] = decode(toChars(""));
		values[2] = decode(toChars(""));
		values[3] = decode(toChars(""));
		strings = values;
    }

    public String getName() {
        return strings[3];
    }

    /**
     * The first call loads strings[0] and stores the result; later calls return the stored Class.
     */
    public Class getType() {
    	return ValueEvent3.cachedClass == null ?
    			(ValueEvent3.cachedClass = ValueEvent3.loadClass(strings[0]))
    			: ValueEvent3.cachedClass;
    }

    public String getKeyword() {
        return strings[2];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(Command cmd, OutputStream out) throws IOException {
        ValueEvent3 event = (ValueEvent3)cmd;
        // The boolean flags differ only on the value token, whose last flag is true.
        TokenIo.writeToken(getName(), strings[1], false, false, out);
        TokenIo.writeToken(event.getValue(), strings[1], false, true, out);
    }

    public Command read(SessionContext ctx, InputStream in) throws IOException {
        // The first token is compared without regard to case. On a mismatch it has already been
        // consumed from the stream, and null is returned.
        if (TokenIo.readToken(in, false, strings[1]).equalsIgnoreCase(getName())) {
            // Read with the first flag true, unlike the name token above.
            String value = TokenIo.readToken(in, true, strings[1]);
            return new ValueEvent3(ctx, value);
        } else {
            return null;
        }
    }

	/**
	 * A one-character input gets an extra XOR with 0x28 before decode applies its position-based
	 * mask.
	 */
	private static char[] toChars(String s) {
		char[] temp = s.toCharArray();
		if (temp.length == 1) {
			temp[0] = (char)(temp[0] ^ 0x28);
		}
		return temp;
	}

	// removes the XOR mask from a string constant
	private static String decode(char[] s) {
		char[] temp = s;
		for (int i = 0, n = temp.length; i < n; i++) {
			temp[i] = (char)(temp[i] ^ 	(i % 5 == 0 ? (char)0x53 :
										(i % 5 == 1 ? (char)0x77 :
										(i % 5 == 2 ? (char)0x60 :
										(i % 5 == 3 ? (char)0x18 :
										(char)0x28)))));
		}
		return new String(temp).intern();
	}

}
