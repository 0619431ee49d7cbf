/*
 * Immutable record of a name, label, start, end and flags, with both strings passed through
 * ListUtils.normalize when constructed. toString joins the fields with separator strings that the
 * XOR helpers at the bottom build once, at class load.
 */
package com.elrorio;

import com.elrorio.util.event.Event;

public class FileInfo2 {
    private String name;
    private String label;
    private long start;
    private long end;
    private int flags;
    /**
     * Each entry is built by toXorChars then xorDecode; toString uses them in the index order 0,
     * 1, 4, 3, 2.
     */
    private static final String[] labels = { xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")) };

    public FileInfo2(String name, String label, long start, long end, int flags) {
        // A null name or label is left null rather than normalized.
        if (name != null) {
            this.name = ListUtils.normalize(name);
        }
        if (label != null) {
            this.label = ListUtils.normalize(label);
        }
        this.start = start;
        this.end = end;
        this.flags = flags;
    }

    public String getName() {
        return this.name;
    }

    public String getLabel() {
        return this.label;
    }

    public String toString() {
        boolean enabled = SyncEvent.enabled;
        String str = labels[0] + this.name + labels[1] + this.label + labels[4]
                + this.start + labels[3] + this.end + labels[2];
        // Besides building the string, this flips the shared SyncEvent.enabled flag whenever
        // Event.handledCount is nonzero.
        if (Event.handledCount != 0) {
            SyncEvent.enabled = !enabled;
        }
        return str;
    }

    public long getStart() {
        return this.start;
    }

    public long getEnd() {
        return this.end;
    }

    public int getFlags() {
        return this.flags;
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 62;
        }
        return c;
    }

    private static String xorDecode(char[] n) {
        // Each char is XORed with the key char at i mod 5, so index 7 uses key char 2, and the
        // result is interned.
        for (int l = n.length, i = 0; i < l; i++) {
            n[i] = (char) (n[i] ^ "L\037]N>".charAt(i % 5));
        }
        return new String(n).intern();
    }
}
