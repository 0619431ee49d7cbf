/*
 * Message carrying text as bytes encoded with the charset named by strings[3]. The text
 * constructor encodes the string and takes its time value from readTimestamp, while the byte
 * constructor stores the given bytes. getText decodes on every call, so getParametersString
 * rebuilds the text from the bytes each time. accept routes the message to a
 * TransferEventHandler7.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * Message with a text parameter kept as encoded bytes.
 */
public class StringArgumentCommand extends TimedMessage
{
    private static final String[] strings;
    /**
     * Kept as given, not copied, and the constructor rejects null.
     */
    private final byte[] data;

    static
    {
        strings = new String[]
        {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
        };
    }

    public StringArgumentCommand(SessionContext sessioncontext, long l,
                                 byte data[])
    {
        super(sessioncontext, l);
        Assert.notNull(data);
        this.data = data;
    }

    public StringArgumentCommand(SessionContext sessioncontext, String s)
    {
        // readTimestamp supplies the time value for TimedMessage. The text is encoded with the
        // same charset that getText decodes with.
        this(sessioncontext, readTimestamp(sessioncontext), StringTools
                .encode(s, strings[3]));
    }

    /** Returns raw data. */
    public byte[] getData()
    {
        return data;
    }

    /** Returns the decoded text. */
    public String getText()
    {
        // Decodes afresh on each call, and nothing is cached.
        return StringTools.decode(data, strings[3]);
    }

    public String getName()
    {
        return strings[2];
    }


    public String getParametersString()
    {
        // The format is strings[0], the inherited timestamp, strings[1], then the decoded text.
        return new StringBuffer().append(strings[0]).append(timestamp)
                .append(strings[1]).append(getText()).toString();
    }


    protected void accept(EventHandler eventhandler)
    {
        ((TransferEventHandler7) eventhandler).onEvent(this);
    }

    private static char[] toXorChars(String s)
    {
        char[] ac = s.toCharArray();
        if (ac.length == 1)
        {
            ac[0] = (char) (ac[0] ^ '|');
        }
        return ac;
    }

    /**
     * Each character is XORed in place with a key chosen by its index modulo 5, and the result is
     * interned.
     */
    private static String xorDecode(char[] ac)
    {
        char[] ac1 = ac;
        int i = ac1.length;
        for (int j = 0; j < i; j++)
        {
            ac1[j] = (char) (ac1[j] ^ switch (j % 5) {
                case 0 -> 81;
                case 1 -> 20;
                case 3 -> 75;
                case 2 -> 54;
                default -> 124;
            });
        }

        return new String(ac1).intern();
    }
}
