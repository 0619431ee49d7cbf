package com.elrorio.inet;

import com.elrorio.inet.connection.DataReader;
import com.elrorio.inet.connection.DataWriter;

public class DisplayMessage extends Message implements RecordFilter {
    public static DisplayMessage readFrom(java.io.InputStream inputstream) throws java.io.IOException {
        com.elrorio.util.Assert.notNull(inputstream);

        boolean flag = BooleanField2.readFlag(inputstream);
        String s = new String(ByteBlock.readRawBytes(inputstream), strings[4]);
        String s1 = new String(ByteBlock.readRawBytes(inputstream), strings[5]);
        return new DisplayMessage(flag, s, s1);
    }

    public static Message readFrom(DataReader datareader) throws java.io.IOException {
        com.elrorio.util.Assert.notNull(datareader);

        // Any nonzero byte reads as true, so the reader accepts whatever writeBoolean puts on the
        // wire for true.
        boolean flag = datareader.readByte() != 0;
        String s = datareader.readString();
        String s1 = datareader.readString();
        return new DisplayMessage(flag, s, s1);
    }

    public DisplayMessage(boolean flag, String s, String s1) {
        // The type passed to the base class equals typeId.
        super(4);

        com.elrorio.util.Assert.notNull(s);
        com.elrorio.util.Assert.notNull(s1);

        alwaysDisplay = flag;
        message = s;
        languageTag = s1;
    }

    public boolean getAlwaysDisplay() {
        return alwaysDisplay;
    }

    public String getMessage() {
        return message;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public void writeTo(java.io.OutputStream outputstream) throws java.io.IOException {
        super.writeTo(outputstream);
        // Field order must match readFrom(InputStream): flag, then message, then language tag;
        // changing one side alone shifts every later field.
        BooleanField2.writeFlag(alwaysDisplay, outputstream);
        ByteBlock.writeRawBytes(message.getBytes(strings[4]), outputstream);
        ByteBlock.writeRawBytes(languageTag.getBytes(strings[5]), outputstream);
    }

    public void writeTo(DataWriter datawriter) throws java.io.IOException {
        super.writeTo(datawriter);
        // Same fixed order as readFrom(DataReader): flag, message, language tag.
        datawriter.writeBoolean(alwaysDisplay);
        datawriter.writeString(message);
        datawriter.writeString(languageTag);
    }

    public boolean accept(MessageVisitor messagevisitor) {
        return messagevisitor.visit(this);
    }

    public String toString() {
        StringBuffer stringbuffer = new StringBuffer();
        // Labels come from strings[0] to strings[3]; indices 4 and 5 are kept for the charsets.
        stringbuffer.append(strings[3]);
        stringbuffer.append(strings[2]).append(alwaysDisplay);
        stringbuffer.append(strings[0]).append(message);
        stringbuffer.append(strings[1]).append(languageTag).append("");

        return stringbuffer.toString();
    }

    /**
     * A one-character input gets an extra XOR with 24 before decodeString runs; longer input
     * passes through unchanged.
     */
    private static char[] decodeChars(String s) {
        char ac[] = s.toCharArray();

        if (ac.length == 1) {
            ac[0] ^= 24;
        }
        return ac;
    }

    /**
     * XORs each character with a key that repeats every five positions, 64, 77, 76, 28, 24, so
     * position 7 uses 76. The passed array is overwritten in place and the result is interned.
     */
    private static java.lang.String decodeString(char ac[])
    {
        int i = 0;
        for (int j = ac.length; j > i; i++) {
            char c = ac[i];
            char c1 = switch (i % 5) {
                case 0 -> 64; // '@'
                case 1 -> 77; // 'M'
                case 2 -> 76; // 'L'
                case 3 -> 28; // '\034'
                default -> 24; // '\030'
            };
            ac[i] = (char) (c ^ c1);
        }

        return (new String(ac)).intern();
    }

    private static final java.lang.String strings[];
    public static final int typeId = 4;
    private final boolean alwaysDisplay;
    private final String message;
    private final String languageTag;
    static {
        // Runs once at class load, before any readFrom or writeTo can use the charset entries.
        strings = (new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))});
    }
}
