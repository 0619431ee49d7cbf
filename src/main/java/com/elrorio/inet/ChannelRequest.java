package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ChannelRequest extends AbstractTimedCommand {
    private final byte[] data;
    private final boolean wantReply;
    private static final String[] strings = {
        decodeXor(toXorChars("")), 
        decodeXor(toXorChars("")), 
        decodeXor(toXorChars("")), 
        decodeXor(toXorChars(""))
    };

    public static ChannelRequest create(final SessionContext context, final byte[] data, final boolean wantReply) {
        return new ChannelRequest(context, lookupIdOf(context), data, wantReply);
    }

    public static ChannelRequest create(final SessionContext context, final String[] strings, final boolean wantReply) {
        return new ChannelRequest(context, lookupAltIdOf(context), TokenList.encode(strings), wantReply);
    }

    public ChannelRequest(final SessionContext context, final long timestamp, final byte[] data, final boolean wantReply) {
        super(context, timestamp);
        Assert.notNull(data);
        this.data = data;
        this.wantReply = wantReply;
    }

    public byte[] getData() {
        return data;
    }

    public String[] getDataAsStrings() {
        return TokenList.split(data);
    }

    public boolean isWantReply() {
        return wantReply;
    }

    public String getName() {
        return strings[3];
    }

    public String getParametersString() {
        final StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(strings[2]).append(id).append(strings[0]).append(TokenList.decode(data)).append(strings[1]).append(wantReply);
        return stringBuffer.toString();
    }

    @Override
    protected void accept(final EventHandler eventHandler) {
        ((ErrorListener)eventHandler).onError(this);
    }

    private static char[] toXorChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            final char[] array = charArray;
            final int n = 0;
            array[n] ^= '|';
        }
        return charArray;
    }

    // Decodes a string literal with a repeating five-character XOR key
    private static String decodeXor(final char[] array) {
        final char[] charArray = (char[])array;
        for (int i = 0, n = charArray.length; i < n; ++i) {
            final char[] array2 = charArray;
            final int n2 = i;
            final char c = array2[n2];
            final char c2;
            switch (i % 5) {
                case 0: {
                    c2 = ')';
                    break;
                }
                case 1: {
                    c2 = '\r';
                    break;
                }
                case 2: {
                    c2 = '{';
                    break;
                }
                case 3: {
                    c2 = '\u0011';
                    break;
                }
                default: {
                    c2 = '|';
                    break;
                }
            }
            array2[n2] = (char)(c ^ c2);
        }
        return new String(charArray).intern();
    }
}
