package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * A timed message carrying a raw byte payload. It can be built from text through
 * StringTools.encode with the class's first constant and read back through StringTools.decode with
 * the same constant. Handlers receive it through StatusEventHandler.onStatus.
 */
public class DataEvent2 extends TimedMessage
{
    /**
     * The caller's array is stored as given, and getData returns that same array.
     */
    private final byte[] data;
    
    public DataEvent2(final SessionContext sessionContext, final long n, final byte[] data) {
        super(sessionContext, n);
        Assert.notNull((Object)data);
        this.data = data;
    }
    
    public DataEvent2(final SessionContext sessionContext, final String s) {
        // The timestamp is read from the session context, and the text is encoded before the main
        // constructor's null check runs on the result.
        this(sessionContext, TimedMessage.readTimestamp(sessionContext), StringTools.encode(s, DataEvent2.strings[0]));
    }
    
    public byte[] getData() {
        return this.data;
    }
    
    public String getText() {
        // Decoding uses the same constant that the text constructor used for encoding, so text
        // passed in there comes back out here.
        return StringTools.decode(this.data, DataEvent2.strings[0]);
    }
    
    public String getName() {
        return DataEvent2.strings[1];
    }
    
    public String getParametersString() {
        // Joins the inherited timestamp field and the decoded text, each behind its own label
        // constant.
        return DataEvent2.strings[2] + this.timestamp + DataEvent2.strings[3] + this.getText();
    }
    
    /**
     * The cast requires a StatusEventHandler. Any other handler type fails with
     * ClassCastException.
     */
    protected void accept(final EventHandler eventHandler) {
        ((StatusEventHandler)eventHandler).onStatus(this);
    }
    
    private static char[] prepare(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            final char[] array = charArray;
            final int n = 0;
            // Only a one-character array is changed, by XOR with a fixed char. Other lengths are
            // returned as they are.
            array[n] ^= '\u0012';
        }
        return charArray;
    }
    
    // Decodes an obfuscated string constant with a five-character XOR key.
    private static String decode(final char[] array) {
        final int length = array.length;
        for (int i = 0; i < length; ++i) {
            array[i] ^= "\u001b|IN\u0012".charAt(i % 5);
        }
        return new String(array).intern();
    }
    private static final String[] strings;
    
    static {
        strings = new String[] { decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")) };
    }
}
