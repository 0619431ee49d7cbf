/*
 * Command event holding one string value, which Assert.isValidString checks at construction;
 * accept casts the handler to TransferHandler2 and calls onTransfer with this event.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ArgumentEvent extends Command {
    private final String value;
    static Class cachedClass;

    private static final String[] strings = {decrypt(toXorChars(""))   , decrypt(toXorChars(""))};

    public ArgumentEvent(SessionContext ctx, String value) {
        super(ctx);
        Assert.isValidString(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
// Prefixes the value with strings[0]; getName returns strings[1] from the same table.
return new StringBuffer().append(strings[0]).append(value).toString();
    }

    protected void accept(EventHandler handler) {
        ((TransferHandler2) handler).onTransfer(this);
    }

    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError with the original as cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String c) {
        char[] chars = c.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 26;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by index mod 5 and interns the result.
     */
    private static String decrypt(char[] c) {
        char[] tmp = c;
        int len = c.length;
        for (int i = 0; i < len; i++) {
            tmp[i] ^= (char) (i % 5 == 0 ? 123 : i % 5 == 1 ? 44 : i % 5 == 2 ? 109 : i % 5 == 3 ? 13 : 26);
        }
        return new String(tmp).intern();
    }
}
