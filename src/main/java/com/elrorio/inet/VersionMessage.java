package com.elrorio.inet;

import com.elrorio.inet.session.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VersionMessage 
        extends com.elrorio.inet.session.Packet
        implements Visitable2 {

    public static final int VERSION = 1;
    private final int version;
    private static final String label = decode(toChars(""));


    public static Packet readFrom(InputStream in) throws IOException {
    	return new com.elrorio.inet.VersionMessage(LongCodec.readInt(in));
    }

    public VersionMessage(int version) {
        super(VERSION);
        this.version = version;
    }
    
    public int getVersion() {
        return version;
    }

    public void writeTo(OutputStream out) throws IOException {
        Assert.notNull(out);
        UnsignedByte.write(typeCode, out);
        LongCodec.writeInt(version, out);
    }

    public Packet accept(PacketVisitor visitor) throws IOException {
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(label);
        sb.append(version);
        return sb.toString();
    }

	private static char[] toChars(String text) {
		char[] chars = text.toCharArray();
		if(chars.length == 1){
			chars[0] ^= 112;
		}
		return chars;
	}

	private static String decode(char[] in) {
		for(int i = 0, l = in.length; i < l; ++i){
			in[i] = (char)((int)in[i] ^ key(i));
		}
		return new String(in).intern();
	}

	private static int key(int i) {
		switch(i % 5){
			case 0:
				return 28;
			case 1:
				return 54;
			case 2:
				return 29;
			case 3:
				return 81;
			default:
				return 112;
		}
	}
    
}
