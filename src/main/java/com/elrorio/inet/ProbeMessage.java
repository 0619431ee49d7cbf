/*
 * A message with code 82 whose output is only what Message itself writes. readFrom consumes
 * nothing from the stream and only requires it to be non-null. accept passes the message to the
 * visitor, and toString returns a fixed name computed at class load.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProbeMessage extends Message implements Acceptor {

	public final static int CODE = 82;

	public static ProbeMessage readFrom(final InputStream is) {
		Assert.notNull(is);
		// No fields follow the code on the wire, so nothing is read here.
		return new ProbeMessage();
	}
	
	public ProbeMessage() {
		super(CODE);
	}

	public void writeTo(OutputStream os) throws IOException {
		super.writeTo(os);
	}

	public void accept(MessageVisitor3 visitor) {
		Assert.notNull(visitor);
		visitor.visit(this);
	}

	private final static String name = decodeString(decodeChars(""));

    public String toString() {
        return name;
    }

    private static char[] decodeChars(final String name) {
        char[] carr = name.toCharArray();
        if (carr.length == 1) {
            carr[0] ^= 119;
        }
        return carr;
    }

    private static String decodeString(final char[] carr) {
        for (int i = 0, len = carr.length; i < len; i++) {
            // Each character is XORed with a key picked by its index modulo five.
            carr[i] ^= (char) ((i % 5) == 0 ? 79 : ((i % 5) == 1 ? 87 : ((i % 5) == 2 ? 105 : ((i % 5) == 3 ? 26 : 119))));
        }
        return new String(carr).intern();
    }

}
