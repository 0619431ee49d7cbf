/*
 * Defines a command that carries a date and a label, and renders them as parameter text in the
 * form prefix, formatted date, separator, label. formatDate picks SECOND_FORMAT when the timestamp
 * has no millisecond part and MILLIS_FORMAT otherwise. accept hands the command to a
 * ConnectionListener. Every text piece is built at class load through toXorChars and xorDecode.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateParameter
    extends Command {

    /**
     * Index 0 is returned by getName; indexes 1 and 2 surround the formatted date in
     * getParametersString.
     */
    private static final String[] strings;

    static {
        String[] list = new String[3];

        list[0] = xorDecode(toXorChars(""));
        list[1] = xorDecode(toXorChars(""));
        list[2] = xorDecode(toXorChars(""));
        strings=list;
    }

    public static final String
        MILLIS_FORMAT = xorDecode(toXorChars("")),
        SECOND_FORMAT = xorDecode(toXorChars(""));

    private final Date date;
    private final String label;
    static Class handlerClass;

    public DateParameter(
        SessionContext context,
        Date date,
        String label
    ) {
        super(context);
        Assert.notNull(date);
        this.date = date;
        // The label is checked with isValidString, which is stricter than the null check used for
        // the date.
        Assert.isValidString(label);
        this.label = label;
    }

    public Date getDate() {
        return date;
    }

    public String formatDate() {
        // Example: getTime() 1500000000000 % 1000 is 0, so the seconds pattern is used;
        // 1500000000123 leaves 123, so the millis pattern is used. A negative time such as -1500
        // leaves -500 and also takes the millis pattern. A new SimpleDateFormat is created on each
        // call, so no instance of that non-thread-safe class is shared.
        SimpleDateFormat format = date.getTime() % 1000L == 0L
            ? new SimpleDateFormat(SECOND_FORMAT) : new SimpleDateFormat(MILLIS_FORMAT);
        return format.format(date);
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append(strings[1]);
        buffer.append(formatDate());
        buffer.append(strings[2]);
        buffer.append(label);

        return buffer.toString();
    }

    /**
     * The handler must be a ConnectionListener; any other type throws ClassCastException during
     * dispatch.
     */
    protected void accept(
        EventHandler handler
    ) {
        ((ConnectionListener)handler).handleSetModificationTimeAlt(this);
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError with the original as
     * its cause, so callers need no throws clause.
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
        // A single char is XORed with 9 before xorDecode applies the five-char key.
        if(ori.length==1){
        ori[0] = (char)(ori[0] ^ (char) 9);
        }
        return ori;
    }
    
    // XOR-decodes an obfuscated string literal with a five-char rolling key
    private static String xorDecode(char[] briciolina){
        
        final char [] key = {
            (char) 18,
            (char) 88,
            (char) 15,
            (char) 27,
            (char) 9};
        
        char[] buff = briciolina;
        // Each position uses key[i % 5], and the input array is overwritten in place.
        for(int i=0, l=buff.length;i<l;i++){
            buff[i] = (char)(buff[i] ^ key[i%key.length]);
        }
      
        return new String(buff).intern();
    }

}
