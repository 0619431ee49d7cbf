package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.event.EventHandler;

public final class EmptyCommand extends Command {

    static Class cachedClass;
    private static final String commandName = decode(toChars(""));
    
    public EmptyCommand(SessionContext session) {
        super(session);
    }
    
    public String getName() {
        return commandName;
    }

    public String getParametersString() {
        return "";
    }
    
    protected void accept(EventHandler handler) {
        ((TransferEventHandler6)handler).process(this);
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
            chars[0] ^= 0x72;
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
                    key = 10;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 114;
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
