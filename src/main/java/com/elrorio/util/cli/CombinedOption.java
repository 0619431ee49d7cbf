/*
 * Option that matches a cluster of flag letters given in one argument: every character of the
 * argument must occur somewhere in the option's name. It is always required, since the constructor
 * passes true. A stray character fails the Assert with a message rather than counting as a miss.
 * With name "abc", the argument "ca" matches but "cx" fails on 'x'.
 */
package com.elrorio.util.cli;

import com.elrorio.util.Assert;

/**
 * Combined unbraced single option that consists of few non-brace flags
 * <p/>
 */
public class CombinedOption extends SingleOption {
    private static final String message = unscramble(toScrambledChars(""));

    public CombinedOption(String name, int position) {
        super(name, true, position);
    }

    /**
     * This method never returns false, so whichever argument is tested is either accepted or
     * rejected by the Assert. An empty value skips the loop and returns true.
     */
    protected boolean found(String value) {
        for (int i = 0; i < value.length();) {
            Assert.isTrue(name.indexOf(value.charAt(i)) >= 0, message);
            if (checkFlag != 0)
                break;
            i++;
        }

        return true;
    }

    private static char[] toScrambledChars(String target) {
        char[] scrambled = target.toCharArray();
        if (scrambled.length == 1)
            scrambled[0] ^= 0x10;
        return scrambled;
    }

    private static String unscramble(char[] scrambled) {
        for (int i = 0, len = scrambled.length; i < len; i++) {
            char cryptKey = 0;
            switch (i % 5) {
                case 0:
                    cryptKey = 0x4c;
                    break;
                case 1:
                    cryptKey = 0x41;
                    break;
                case 2:
                    cryptKey = 0x1f;
                    break;
                case 3:
                    cryptKey = 0x56;
                    break;
                default:
                    cryptKey = 0x10;
                    break;
            }
            scrambled[i] ^= cryptKey;
        }

        return (new String(scrambled)).intern();
    }
}
