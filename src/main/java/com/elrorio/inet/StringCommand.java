package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringCommand extends Command {

    private final String text;
    static Class cachedClass;
    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};
    
    public StringCommand(SessionContext session, String text) {
        super(session);
        Assert.notNull(text);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        return strings[1];
    }

    protected void accept(EventHandler handler) {
        ((ResultEventHandler6)handler).process(this);
    }

    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x59;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        int length = chars.length;
        char[] result = chars;
        for (int i = 0; (length = length) > i; i++) {
            char[] target = result;
            int index = i;
            char ch = target[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 89;
                    break;
            }
            target[index] = (char) (ch ^ key);
        }
        return new String(result).intern();
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
