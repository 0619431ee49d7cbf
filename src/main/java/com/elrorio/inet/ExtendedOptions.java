package com.elrorio.inet;

import com.elrorio.inet.file.FileAccessOptions;
import com.elrorio.inet.file.FileOpenOptions;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Extends {@link TransferOptions} adding the secure flag.
 */
public class ExtendedOptions extends TransferOptions
{
    protected static final int SFLAG_SECURE = 64;

	/**
	 * Reads instance of this class from the given <code>InputStream</code>.
	 * 
	 * @param in  data stream
	 * @return TransferOptions  extended options instance
	 * @throws IOException  on reading error
	 */
	public static TransferOptions readOptions(InputStream in) throws IOException
	{
		ExtendedOptions op = new ExtendedOptions();
		int flags = LongCodec.readInt(in);

		op.setFlagOne((flags & 1) != 0);
		op.setFlagTwo((flags & 2) != 0);
		op.setFlagThree((flags & 4) != 0);
		op.setFlags(
			(flags & 8) != 0, 
			(flags & 0x10) != 0,
			(flags & 0x20) != 0
		);
		op.setSecure((flags & SFLAG_SECURE) != 0);

		return op;
	}

	/**
	 * Writes options constructed from passed arguments into given 
	 * <code>OutputStream</code>.
	 * 
	 * @param open  open options to serialize
	 * @param access  file access settings to serialize
	 * @param out  data stream
	 * @throws IOException  on writing error
	 */
	public static void writeOptions(
		FileOpenOptions open, FileAccessOptions access, OutputStream out)
		throws IOException
	{
		fromSettings(open, access).writeTo(out);
	}



	protected static TransferOptions fromSettings(
		FileOpenOptions open, FileAccessOptions access)
	{
		Assert.notNull(open);
		Assert.notNull(access);

		boolean newFile = open.getOption1() || open.getOption2() || open.getOption4();
		boolean fromNew = open.getOption2();
		boolean toNew   = open.getOption1();
	
		ExtendedOptions options = 
			new ExtendedOptions();
		options.setFlags(newFile, fromNew, toNew);
		options.setFlagOne(access.getOption1());
		options.setFlagTwo(access.getOption3());
		options.setFlagThree(access.getOption5());
		options.setSecure(open.getOption7());

		return options;
	}



	protected boolean secure = false;



    public boolean isSecure() 
    {
        return secure;
    }

    public void setSecure(boolean secure) 
    {
        this.secure = secure;
    }

    protected int encodeFlags()
    {
        int flags = super.encodeFlags();

        if (isSecure()) {
            flags |= SFLAG_SECURE;
        }

        return flags;
    }

	public FileOpenOptions toSettings()
	{
		FileOpenOptions settings = super.toOptions();

		settings.setOption7(isSecure());

		return settings;
	}
}
