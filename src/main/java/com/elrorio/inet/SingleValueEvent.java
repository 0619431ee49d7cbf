package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class SingleValueEvent extends Command
{
    private final String value;
    
    public SingleValueEvent(final SessionContext sessionContext, final String s) {
        super(sessionContext);
        Assert.isValidString(s);
        this.value = s;
    }
    
    public String getValue() {
        return this.value;
    }
    
    public String getName() {
        return SingleValueEvent.strings[0];
    }
    
    public String getParametersString() {
        return SingleValueEvent.strings[1] + this.value;
    }
    
    protected void accept(final EventHandler eventHandler) {
        ((StatusHandler2)eventHandler).handleStatus(this);
    }
    
    private static char[] prepare(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            final char[] array = charArray;
            final int n = 0;
            array[n] ^= '~';
        }
        return charArray;
    }
    
    // Decodes an obfuscated string constant with a five-character XOR key.
    private static String decode(final char[] array) {
        final int length = array.length;
        for (int i = 0; i < length; ++i) {
            array[i] ^= "\u000fXnK~".charAt(i % 5);
        }
        return new String(array).intern();
    }
    
    static Class cachedClass;
    
    static Class loadClass(final String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
    private static final String[] strings;
    
    static {
        strings = new String[] { decode(prepare("")), decode(prepare("")) };
    }
}
