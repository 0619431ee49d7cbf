package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;

/**
 * <p> Defines the name-value pair within the FTP message details. </p>
 */
public final class MessageType
{
    public static final MessageType EMPTY_PAIR;
    public static final MessageType BLANK_PAIR;
    public static final MessageType NULL_PAIR;
    public static final MessageType ZERO_PAIR;

    private String name;
    private String value;

    /**
     * <p> Creates a MessageType with a specified name-value pair. </p>
     *
     * @param name the name part of the pair
     * @param value the value part of the pair
     */
    public MessageType(String name, String value)
    {
        Assert.notNull(name);
        Assert.isValidString(value);

        this.name = name;
        this.value = value;
    }
    static
    {
        EMPTY_PAIR = new MessageType(decodeString(encodeChars("")));
        BLANK_PAIR = new MessageType(decodeString(encodeChars("")));
        NULL_PAIR = new MessageType(decodeString(encodeChars("")));
        ZERO_PAIR = new MessageType(decodeString(encodeChars("")));
    }

    private MessageType(String value)
    {
        this("", value);
    }

    /**
     * <p> Returns the name part of the name-value pair. </p>
     *
     * @return the name part of the name-value pair
     */
    public String getName()
    {
        return name;
    }

	/**
     * <p> Returns the value part of the name-value pair. </p>
     *
     * @return the value part of the name-value pair
     */
    public String getValue()
    {
        return value;
    }
    
	private static char[] encodeChars(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 'p';
		}
		return chars;
	}

	private static String decodeString(char[] s)
	{
		for (int t = 0, u = s.length; t < u; t++)
		{
			int l = 0;
			switch (t % 5)
			{
				case 0:
					l = 'e';
					break;
				case 1:
					l = '[';
					break;
				case 2:
					l = 'H';
					break;
				case 3:
					l = '\003';
					break;
				default:
					l = 'p';
					break;
			}
			s[t] ^= l;
		}
		return new String(s).intern();
	}
}
