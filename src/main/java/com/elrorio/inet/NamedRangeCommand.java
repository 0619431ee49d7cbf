/*
 * A command that holds a required text and two optional bounds, min and max, and dispatches to
 * ClientEventHandler3.handle4. The constructor validates the text, checks min against 0 and max
 * when min is given, and checks that max is at least 0 when max is given. Both checks report the
 * same strings[4] message. getParametersString joins the text and both bounds with fixed
 * separators.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NamedRangeCommand extends Command {

    private final String text;
    /**
     * Either bound may be null. Non-null values have passed the Assert checks in the constructor.
     */
    private final Long min;
    private final Long max;
    static Class cachedClass;
    private static final String strings[] = {
        decrypt(toKeyedChars("")), decrypt(toKeyedChars("")), decrypt(toKeyedChars("")), decrypt(toKeyedChars("")), decrypt(toKeyedChars(""))
    };

    public NamedRangeCommand(SessionContext context, String text, Long min, Long max) {
        super(context);
        Assert.isValidString(text);
        this.text = text;
        // min is validated against the range from 0 to max, with max passed as received, before
        // max gets its own check.
        if (min != null) {
            Assert.inRangeInclusive(min, 0L, max, strings[4]);
        }
        if (max != null) {
            // Zero is accepted as a lower limit for max.
            Assert.greaterOrEqual(max, 0L, strings[4]);
        }
        this.min = min;
        this.max = max;
    }

    public String getText() {
        return text;
    }

    public Long getMin() {
        return min;
    }

    public Long getMax() {
        return max;
    }

    public String getName() {
        return strings[3];
    }

    public String getParametersString() {
        // StringBuffer.append(Object) writes "null" for a missing bound. So a text t with no min
        // and max 10 gives strings[2] + t + strings[1] + "null" + strings[0] + "10".
        return (new StringBuffer()).append(strings[2]).append(text).append(strings[1]).append(min).append(strings[0]).append(max).toString();
    }

    /**
     * The handler must be a ClientEventHandler3 or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ClientEventHandler3) handler).handle4(this);
    }

    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError and keeps the cause.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-character string gets the extra XOR with 0xf.
     */
    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xf;    // single characters carry an extra mask
        }
        return chars;
    }

    /**
     * XORs in place with the key cycle ')', '1', 'L', '\030', '\017' chosen by position mod 5,
     * then interns the result.
     */
    private static String decrypt(char[] chars) {
        int i = 0;
        // XOR each character with a five-value rotating key
        for (int l = chars.length; i < l; i++) {
            int index = i;
            char current = chars[index];
            int targetIndex = i;
            char source = current;
            char[] target = chars;
            int key;
            switch (i % 5) {
                case 0: // '\0'
                    key = ')';
                    break;

                case 1: // '\001'
                    key = '1';
                    break;

                case 2: // '\002'
                    key = 'L';
                    break;

                case 3: // '\003'
                    key = '\030';
                    break;

                default:
                    key = '\017';
                    break;
            }
            target[targetIndex] = (char) (source ^ key);
        }

        return (new String(chars)).intern();
    }
}
