/*
 * Defines a command that carries one string value. Its parameter text is a fixed prefix followed
 * by the value, and accept passes it to a TransferEventHandler. DEFAULT_VALUE and DEFAULT_LABEL
 * are public constants built the same way as the private strings, through toXorChars and
 * xorDecode.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringParameter
    extends Command {

    /**
     * Index 0 is the prefix in getParametersString, and index 1 is the name returned by getName.
     */
    private static final String[] strings;

    static {
        String[] list = new String[2];

        list[0] = xorDecode(toXorChars(""));
        list[1] = xorDecode(toXorChars(""));
        strings=list;
    }

    public static final String
        DEFAULT_VALUE = xorDecode(toXorChars("")),
        DEFAULT_LABEL = xorDecode(toXorChars(""));

    private final String value;
    static Class loadedClass;

    public StringParameter(
        SessionContext context,
        String value
    ) {
        super(context);
        // Only null is rejected here, so an empty value is accepted, unlike DateParameter's label,
        // which must pass isValidString.
        Assert.notNull(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append(strings[0]);
        buffer.append(value);

        return buffer.toString();
    }

    /**
     * The handler must be a TransferEventHandler, or the cast throws ClassCastException.
     */
    protected void accept(
        EventHandler handler
    ) {
        ((TransferEventHandler)handler).handleTransfer(this);
    }

    /**
     * Converts ClassNotFoundException into NoClassDefFoundError with the cause kept, so callers
     * need no throws clause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch( ClassNotFoundException e ) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String val) {
        
        char[] ori = val.toCharArray();
        // A single char is XORed with 103 before the key is applied; other lengths pass through
        // unchanged.
        if(ori.length==1){
        ori[0] = (char)(ori[0] ^ (char) 103);
        }
        return ori;
    }
    
    // XOR-decodes an obfuscated string literal with a five-char rolling key
    private static String xorDecode(char[] briciolina){
        
        final char [] key = {
            (char) 117,
            (char) 100,
            (char) 25,
            (char) 10,
            (char) 103};
        
        char[] buff = briciolina;
        // Position i uses key[i % 5], and the result is interned after the loop.
        for(int i=0, l=buff.length;i<l;i++){
            buff[i] = (char)(buff[i] ^ key[i%key.length]);
        }
      
        return new String(buff).intern();
    }

}
