/*
 * Timed command carrying bytes under a connection id, viewed as text through the charset named by
 * strings[3]. create takes raw bytes with one id lookup, while createFromText encodes a string
 * with that charset under the other lookup. getText decodes with the same charset, so text
 * round-trips through both. accept hands the event to a ChannelCloseListener.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class TextDataEvent extends AbstractTimedCommand {
    private final byte[] data;    

    public static TextDataEvent create(SessionContext ctx, byte[] data) {
        return new TextDataEvent(ctx, lookupIdOf(ctx), data);
    }

    public static TextDataEvent createFromText(SessionContext ctx,
            String text) {
        return new TextDataEvent(ctx, lookupAltIdOf(ctx), 
                StringTools.encode(text, strings[3]));
    }

    
    public TextDataEvent(SessionContext ctx, long connectionId, byte[] data) {
        super(ctx, connectionId);
        Assert.notNull(data);
        // Null data is rejected; the caller's array is kept without a copy.
        this.data=data;
    }      
    
    public byte[] getData() {
        return data;
    }
    
    public String getText() {
        return StringTools.decode(data, strings[3]);        
    }

    public String getName() {
        return strings[2];
    }

    public String getParametersString() {
        // Decodes the bytes again on each call through getText, so the cost grows with the data
        // length.
        return new StringBuffer().append(strings[0]).append(id).append(strings[1]).append(getText()).toString();
    }

    protected void accept(EventHandler handler) {
        ((ChannelCloseListener) handler).handle(this);
    }

    private static final String[] strings = { 
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars(""))
           };
    
    private static char[] toXorChars(String c) {
        char[] chars = c.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 96;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by index mod 5, then interns the result.
     */
    private static String decrypt(char[] c) {
        char[] tmp = c;
        int len = c.length;
        for (int i = 0; i < len; i++) {
            tmp[i] ^= (char) (i % 5 == 0 ? 30 : i % 5 == 1 ? 34 : i % 5 == 2 ? 95 : i % 5 == 3 ? 117 : 96);
        }
        return new String(tmp).intern();
    }
}
