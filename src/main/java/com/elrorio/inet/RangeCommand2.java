package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class RangeCommand2 extends Command {

    private final String label;
    private final Long min;
    private final Long max;
    static Class cachedClass;
    private static final String[] strings = new String[] {
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))
    };
    
    public RangeCommand2(SessionContext session, String label, Long min, Long max) {
        super(session);
        Assert.isValidString(label);
        this.label = label;
        if(min != null) Assert.inRangeInclusive(min, 0L, max, strings[4]);
        if(max != null) Assert.greaterOrEqual(max, 0L, strings[4]);
        this.min = min;
        this.max = max;
    }
    
    public String getLabel() {
        return label;
    }
    
    public Long getMin() {
        return min;
    }

    public Long getMax() {
        return max;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        return new StringBuffer(strings[1]).append(label)
            .append(strings[2]).append(min)
            .append(strings[3]).append(max).toString();
    }
    
    protected void accept(EventHandler handler) {
        ((ErrorEventHandler2)handler).process(this);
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
            chars[0] ^= 0x39;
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
                    key = 38;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 57;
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
