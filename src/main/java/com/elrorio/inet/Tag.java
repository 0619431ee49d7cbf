package com.elrorio.inet;

import com.elrorio.util.Assert;

public final class Tag
{
    private String category;
    private String name;

    public Tag(String category, String name)
    {
        Assert.notNull(category);
        Assert.isValidString(name);
        this.category = category;
        this.name = name;
    }

    public String getCategory()
    {
        return category;
    }

    public String getName()
    {
        return name;
    }

    private Tag(String name)
    {
        this("", name);
    }

    public static final Tag ALPHA = new Tag(decodeXor(toXorChars("")));
    public static final Tag BETA = new Tag(decodeXor(toXorChars("")));
    public static final Tag GAMMA = new Tag(decodeXor(toXorChars("")));
    public static final Tag DELTA = new Tag(decodeXor(toXorChars("")));

    private static char[] toXorChars(String str)
    {
        final char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) ((int) chars[0] ^ 0x02);
        }
        return chars;
    }

    private static String decodeXor(char[] encoded)
    {
        char[] chars = encoded;
        for (int i = 0, len = encoded.length; i < len; i++) {
            chars[i] = (char) ((int) chars[i] ^ ("\tM!\u0002\u0002".charAt(i % 5)));
        }
        return new String(chars).intern();
    }
}
