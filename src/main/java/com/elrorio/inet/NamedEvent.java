/*
 * Command that holds one string value, checked by Assert.isValidString. Its name and its parameter
 * label come from a two-entry table built when the class loads. Handlers receive it by being cast
 * to ArgHandler and having handle6 called. The static loadClass helper wraps Class.forName for
 * other code in the package and turns a missing class into NoClassDefFoundError.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Command carrying a single string value.
 */
public final class NamedEvent extends Command {
    private static final String[] names;
    /**
     * Package-private and never assigned within this class.
     */
    static Class loadedClass;

    static {
        String string = decodeString(xorChars(""));
        names = new String[]{
        string,
        decodeString(xorChars(""))
                    };

    }

    private final String value;
    public NamedEvent(SessionContext session, String value) {
        super(session);
        Assert.isValidString(value);
        this.value = value;
    }

    /** Returns the value */
    public String getValue() {
        return value;
    }

    /** Returns the name of this command */
    public String getName() {
        return names[0];
    }

    public String getParametersString() {
        // The output is the label at names[1] followed directly by the value, with no separator
        // added.
        return new StringBuffer().append(names[1])
            .append(value).toString();
    }


    protected void accept(EventHandler handler) {
        ((ArgHandler) handler).handle6(this);
    }


    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException e) {
            // initCause keeps the ClassNotFoundException as the cause; the cast is needed because
            // initCause is declared to return Throwable.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

        private static char[] xorChars(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length == 1) cArray[0] ^= 0x6e;
        return cArray;
        }

        private static String decodeString(char[] cArray) {
        int[] key = getKey();
        int n = cArray.length;
        for (int i = 0; n > i; ++i) {
            cArray[i] = (char) (cArray[i]
                    ^ key[i % key.length]);
        }
        return new String(cArray).intern();
        }

    private static int[] getKey() {
        return new int[]{ 110, 86, 117, 105, 110};
        }
    }
