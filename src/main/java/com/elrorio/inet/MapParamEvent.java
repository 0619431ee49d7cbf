package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MapParamEvent extends TimedMessage {
    public MapParamEvent(SessionContext sessioncontext, int i, Map map) {
        super(sessioncontext, 0L);
        count = i;
        // Copying into a new HashMap detaches the event from later changes to the caller's map.
        // getEntries hands out this copy itself, so callers can still change it.
        entries = new HashMap(map);
    }

    public int getCount() {
        return count;
    }

    public Map getEntries() {
        return entries;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        StringBuffer stringbuffer = (new StringBuffer(strings[1])).append(timestamp);
        stringbuffer.append(strings[4]).append(count);
        stringbuffer.append(strings[2]);
        int i = 0;

        Iterator iterator = entries.entrySet().iterator();
        while (iterator.hasNext()) {
            // The post-increment puts strings[3] before every entry except the first: three
            // entries get two separators.
            if (i++ > 0)
                stringbuffer.append(strings[3]);

            Map.Entry entry = (Map.Entry)iterator.next();
            // HashMap iteration order is unspecified, so entries are not rendered in the order the
            // caller's map held them.
            stringbuffer.append(entry.getKey()).append("").append(entry.getValue());
        }

        stringbuffer.append("");
        return stringbuffer.toString();
    }

    protected List getChildren() {
        return null;
    }

    protected void accept(EventHandler eventhandler) {

    }

    /**
     * A one-character input gets an extra XOR with 100 before decodeString; longer input passes
     * through unchanged.
     */
    private static char[] decodeChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 100;
        }
        return ac;
    }

    /**
     * XORs each character with a key repeating every five positions, 111, 48, 87, 61, 100, so
     * position 5 uses 111 again. The array is changed in place and the result is interned.
     */
    private static java.lang.String decodeString(char ac[]) {
        int i = 0;
        for (int j = ac.length; j > i; i++) {
            char c = ac[i];
            char c1 = switch (i % 5) {
                case 0 -> 111; // 'o'
                case 1 -> 48; // '0'
                case 2 -> 87; // 'W'
                case 3 -> 61; // '='
                default -> 100; // 'd'
            };
            ac[i] = (char) (c ^ c1);
        }

        return (new String(ac)).intern();
    }

    private final int count;
    private final Map entries;
    private static final String strings[];
    static {
        strings = (new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))});
    }

}
