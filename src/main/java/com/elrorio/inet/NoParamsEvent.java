package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.event.EventHandler;

public final class NoParamsEvent extends Command {
    static Class cachedClass;
    private static final String label = unscramble(scramble(""));

    public NoParamsEvent(SessionContext c) {
        super(c);
    }

    public String getName() {
        return label;
    }

    public String getParametersString() {
        return "";
    }

    protected void accept(EventHandler h) {
        ((SessionEventHandler4)h).onSessionEvent(this);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }
    private static char[] scramble(String value) {
        char[] scrambled = value.toCharArray();
        if(scrambled.length == 1)
            scrambled[0] ^= '\u0007';
        return scrambled;
    }
    private static String unscramble(char[] scrambled) {
        int i = 0;
        for(int len = scrambled.length; len > i; ++i) {
            int key;
            switch(i % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 7;
                    break;
            }
            scrambled[i] ^= key;
        }
        return new String(scrambled).intern();
    }
}
