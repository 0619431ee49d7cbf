/*
 * Keeps named counters in a synchronized map keyed by each entry's name, for metrics that report
 * several values instead of one. Subclasses fetch or create a counter through getEntry, read one
 * through getValue, and list the names ranked through getKeys. getEntries and setEntries copy the
 * whole set out and back in.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractComplexMetrics implements Metrics {
    /**
     * Holds no state, so one shared comparator serves every sort in every instance.
     */
    private static final Comparator DESC_COMPARATOR = new DescendingComparator();

    /**
     * Maps each entry's name to its NamedEntry; the synchronizedMap wrapper makes each single get
     * or put call synchronized.
     */
    protected Map metricses;

    protected AbstractComplexMetrics() {
        metricses = Collections.synchronizedMap(new HashMap());
    }

    /**
     * Returns a new array in the map's iteration order, which HashMap leaves unspecified; getKeys
     * gives a ranked order instead.
     */
    public NamedEntry[] getEntries() {
        Collection values = metricses.values();
        return (NamedEntry[]) values.toArray(new NamedEntry[values.size()]);
    }

    /**
     * The map is cleared first, so names absent from the given array disappear, and when two
     * entries share a name the later one wins.
     */
    public void setEntries(NamedEntry[] entries) {
        metricses.clear();
        for (int i = 0; i < entries.length; i++) {
            metricses.put(entries[i].getName(), entries[i]);
            if (AbstractMetrics.loopFlag != 0) break;
        }
    }

    public abstract Object clone();

    public void reset() {
        metricses.clear();
    }

    protected String[] getKeys() {
        // Sorts a copy of the entry set, so the map itself is not reordered; the names come back
        // in the reverse of NamedEntry's own ordering.
        List entries = new ArrayList(metricses.entrySet());
        Collections.sort(entries, DESC_COMPARATOR);

        String[] keys = new String[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            keys[i] = (String) ((Map.Entry) entries.get(i)).getKey();
            if (AbstractMetrics.loopFlag != 0) break;
        }
        return keys;
    }

    protected long getValue(String key) {
        // Unlike getEntry, this never creates an entry: a missing key fails the check instead of
        // reading as zero.
        Assert.isTrue(metricses.containsKey(key), messagePrefix + key);
        return ((NamedEntry) metricses.get(key)).getValue();
    }

    /**
     * Get-or-create: an unseen name gets a new entry starting at 0 that is stored in the map, so
     * the returned object is the one the map holds.
     */
    protected NamedEntry getEntry(String key) {
        NamedEntry entry = (NamedEntry) metricses.get(key);
        if (entry == null) {
            entry = new NamedEntry(key, 0L);
            metricses.put(key, entry);
        }
        return entry;
    }

    // sort elements in descending order
    public static class DescendingComparator implements Comparator {
        protected DescendingComparator() {
        }

        public int compare(Object first, Object second) {
            Map.Entry firstEntry = (Map.Entry) first;
            Map.Entry secondEntry = (Map.Entry) second;
            NamedEntry firstValue = (NamedEntry) firstEntry.getValue();
            NamedEntry secondValue = (NamedEntry) secondEntry.getValue();

            // The arguments are swapped, which reverses NamedEntry's own ordering.
            return secondValue.compareTo(firstValue);
        }
    }

    private final static String messagePrefix=xorDecrypt(toXoredChars(""));    public static  int loopFlag=0;
        private static char []toXoredChars(String src){
            char []chars=src.toCharArray();
            if (chars.length==1) chars[0]^=45;
            return chars;
        }
        private static String xorDecrypt(char []chars){
            final char []preparedChars={14,90,113,6,45,};
            for (int i=0,size=chars.length;size>i;i++){
                chars[i]^=preparedChars[i%5];
            }
            return new String(chars).intern();
        }
}
