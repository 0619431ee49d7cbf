/*
 * Packet of type 12 that carries an opaque file handle. readFrom reads a request id followed by
 * the handle bytes; the private constructor stores the id through setValue. writeTo appends the
 * handle after whatever the superclass writes. accept hands this packet to the visitor's visit
 * overload for this type and returns the visitor's result.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHandleMessage3 extends Packet implements Visitable2 {
    public static final int MESSAGE_TYPE = 12;

    private final byte[] handle;


    /**
     * The id must be read before the handle because that is their order in the stream.
     */
    public static Packet readFrom(InputStream is) throws IOException {
		long requestId = LongCodec.readTimestamp(is);
		return new FileHandleMessage3(requestId, ByteBlock.readRawBytes(is));
	}

	private FileHandleMessage3(long requestId, byte[] handle) {
		this(handle);
		setValue(requestId);
	}
	
	public FileHandleMessage3(byte[] handle) {
		super(MESSAGE_TYPE);
		// A null handle is rejected here, so getHandle and writeTo can rely on a non-null array.
		Assert.notNull(handle);
		this.handle = handle;
	}

	public byte[] getHandle() {
		return (handle);
	}
	
	public void writeTo(OutputStream os) throws IOException {
		super.writeTo(os);
		ByteBlock.writeRawBytes(handle, os);
	}

	public Packet accept(PacketVisitor visitor) throws IOException {
		Assert.notNull(visitor);
		return (visitor.visit(this));
	}
	
	public String toString() {
		// Appending the array object adds the array's default toString, not its bytes.
		return new StringBuffer().append(encodedName).append(handle).toString();
	}

	private static final char[] keys = new char[]{82, 70, 127, 20, 78,};

    private static final String encodedName = decode(toChars(""));
    
	private static char[] toChars(String value) {
				char[] chars = value.toCharArray();
				if (chars.length == 1) {
					chars[0] ^= 78;
				}
				return chars;
			}

	private static String decode(char[] chars) {
				for (int i = 0, j = chars.length; i < j; i++) {
					chars[i] ^= keys[i % keys.length];
				}
				return new String(chars).intern();
			}
}
