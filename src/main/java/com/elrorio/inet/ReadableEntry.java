package com.elrorio.inet;

import com.elrorio.inet.session.Packet;

import java.io.IOException;
import java.io.InputStream;

/**
 * Path entry that can be read from an <code>InputStream</code>.
 */
public class ReadableEntry extends PathEntry
{
	/**
	 * Reads instance of this class from the given <code>InputStream</code>.
	 * 
	 * @param in  data stream
	 * @return Packet  new instance
	 * @throws IOException  on reading error
	 */
	public static Packet readFrom(InputStream in)
		throws IOException
	{
	    long io = LongCodec.readUnsignedInt(in);
		Packet obj= 
			new ReadableEntry(
				ByteBlock.readText(in),
                (SessionSettings)SessionSettings.readFrom2(in)
                );
                
        obj.setValue(io);

        return obj;
	}

    public ReadableEntry(String path, SessionSettings lst)
    {
        super(path, lst);
	}
}
