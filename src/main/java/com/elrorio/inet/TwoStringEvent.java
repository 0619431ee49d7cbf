package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * A command event carrying two non-null strings and dispatched to FileHandler.handleFile. Its name
 * and parameter text come from three class constants, and each value is placed behind its own
 * label.
 */
public final class TwoStringEvent extends Command
{
    private final String firstValue;
    private final String secondValue;
    
    public TwoStringEvent(final SessionContext sessionContext, final String s, final String s2) {
        super(sessionContext);
        // Each value is checked and stored in turn, so a null first value fails before the second
        // is looked at.
        Assert.notNull(s);
        this.firstValue = s;
        Assert.notNull(s2);
        this.secondValue = s2;
    }
    
    public String getFirstValue() {
        return this.firstValue;
    }
    
    public String getSecondValue() {
        return this.secondValue;
    }
    
    public String getName() {
        return TwoStringEvent.strings[0];
    }
    
    public String getParametersString() {
        // Built as label, first value, label, second value, in that order.
        return TwoStringEvent.strings[1] + this.firstValue + TwoStringEvent.strings[2] + this.secondValue;
    }
    
    /**
     * The cast requires a FileHandler. Any other handler type fails with ClassCastException.
     */
    protected void accept(final EventHandler eventHandler) {
        ((FileHandler)eventHandler).handleFile(this);
    }
    
    private static char[] prepare(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            final char[] array = charArray;
            final int n = 0;
            // Only a one-character array is changed, by XOR of its single char with a fixed char.
            array[n] ^= 'r';
        }
        return charArray;
    }
    
    // Decodes an obfuscated string constant with a five-character XOR key.
    private static String decode(final char[] array) {
        final int length = array.length;
        for (int i = 0; i < length; ++i) {
            array[i] ^= "6K#Rr".charAt(i % 5);
        }
        return new String(array).intern();
    }
    
    static Class cachedClass;
    
    static Class loadClass(final String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            // The checked lookup failure becomes an unchecked NoClassDefFoundError with the
            // original as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
    private static final String[] strings;
    
    static {
        // All three constants are set at class initialization, in the order that getName and
        // getParametersString index them.
        strings = new String[] { decode(prepare("")), decode(prepare("")), decode(prepare("")) };
    }
}
