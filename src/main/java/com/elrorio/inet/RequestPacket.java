package com.elrorio.inet;

import com.elrorio.inet.session.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RequestPacket extends Packet implements Visitable2
{

	public final static int TYPE_CODE = 14;


	private final String path;

	private final FileAttributes2 attrs;

	public static Packet readFrom(InputStream stream) throws IOException {

		long value = LongCodec.readLongValue(stream);
		String path = ByteBlock.readText(stream);
		FileAttributes2 attrs = FileAttributes2.readFrom(stream);
		Packet packet = new RequestPacket(path, attrs);
		packet.setValue(value);

		return packet;
	}

	public RequestPacket(String path, FileAttributes2 attrs)
	{
		super(TYPE_CODE);

		Assert.notNull(path);
		Assert.notNull(attrs);

		this.path = path;
		this.attrs = attrs;
	}

	public String getPath()
	{
		return path;
	}

	public FileAttributes2 getAttrs()
	{
		return attrs;
	}

	public void writeTo(OutputStream stream) throws IOException
	{
		super.writeTo(stream);

		ByteBlock.writeString(path, stream);
		attrs.writeTo(stream);
	}

	public Packet accept(PacketVisitor visitor) throws IOException
	{

		Assert.notNull(visitor);
		return visitor.visit(this);
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(strings[2]);
		sb.append(strings[1]).append(path);
		sb.append(strings[0]).append(attrs);
		return sb.toString();
	}
	private static final String[] strings = new String[]{xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars(""))};

	private static char[] toXorChars(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1) {         // one-character strings get an extra xor
			chars[0] ^= 77;
		}
		return chars;
	}

	// decodes with a repeating five-value xor key
	private static String xorToString(char[] chars)
	{
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= i % 5 == 0 ? 8 :
						i % 5 == 1 ? 105 :
						i % 5 == 2 ? 3 :
						i % 5 == 3 ? 113 :
						77;
		}
		return new String(chars).intern();
	}
}
