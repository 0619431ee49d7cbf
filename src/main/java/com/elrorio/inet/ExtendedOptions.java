package com.elrorio.inet;

import com.elrorio.inet.file.FileAccessOptions;
import com.elrorio.inet.file.FileOpenOptions;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Extends {@link BaseOptions} adding the secure flag.
 */
public class ExtendedOptions extends BaseOptions
{
    protected static final int SFLAG_SECURE = 64;

	/**
	 * Reads instance of this class from the given <code>InputStream</code>.
	 * 
	 * @param in  data stream
	 * @return BaseOptions  extended options instance
	 * @throws IOException  on reading error
	 */
	public static BaseOptions readOptions(InputStream in) throws IOException
	{
		ExtendedOptions op = new ExtendedOptions();
		int flags = LongCodec.readInt(in);

		op.setRead((flags & 1) != 0);
		op.setWrite((flags & 2) != 0);
		op.setAppend((flags & 4) != 0);
		op.setOpenFlags(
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



	protected static BaseOptions fromSettings(
		FileOpenOptions open, FileAccessOptions access)
	{
		Assert.notNull(open);
		Assert.notNull(access);

		boolean newFile = open.isCreate() || open.isTruncate() || open.isExclusive();
		boolean fromNew = open.isTruncate();
		boolean toNew   = open.isCreate();
	
		ExtendedOptions options = 
			new ExtendedOptions();
		options.setOpenFlags(newFile, fromNew, toNew);
		options.setRead(access.isRead());
		options.setWrite(access.isWrite());
		options.setAppend(access.isAppend());
		options.setSecure(open.isSecure());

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

    protected int computeFlags()
    {
        int flags = super.computeFlags();

        if (isSecure()) {
            flags |= SFLAG_SECURE;
        }

        return flags;
    }

	public FileOpenOptions toSettings()
	{
		FileOpenOptions settings = super.toSettings();

		settings.setSecure(isSecure());

		return settings;
	}
}
