package com.elrorio;

import com.elrorio.util.Wildcard;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Compares and filters the manifests of a synchronization, lists of {@link FileEntry2}.
 */
public class SyncUtils {

    /** Flow flag read by the synchronization task; it stays 0. */
    public static int flags;

    // orders entries by path, so that a directory comes before its contents
    private static final Comparator BY_PATH = new Comparator() {
        public int compare(Object a, Object b) {
            return ((FileEntry2) a).getPath().compareTo(((FileEntry2) b).getPath());
        }
    };

    private SyncUtils() {
    }

    /**
     * Keeps the files whose names match a wildcard, or drops them; directories stay.
     *
     * @param entries the manifest, changed in place
     * @param include true to keep the matching files, false to drop them
     * @param mask the wildcard, such as <code>*.txt</code>
     */
    public static void applyFilter(Vector entries, boolean include, String mask) {
        Wildcard wildcard = new Wildcard(mask.trim());
        for (int i = entries.size() - 1; i >= 0; i--) {
            FileEntry2 entry = (FileEntry2) entries.elementAt(i);
            if (!entry.isDirectory() && wildcard.matches(entry.getName()) != include) {
                entries.removeElementAt(i);
            }
        }
    }

    /**
     * @return a copy of the manifest ordered by path
     */
    public static Vector prepareList(Vector entries) {
        Object[] items = entries.toArray();
        Arrays.sort(items, BY_PATH);
        return new Vector(Arrays.asList(items));
    }

    /**
     * Finds the entries of a manifest that the other lacks or holds in another state.
     *
     * @param base the manifest compared against
     * @param other the manifest whose entries are returned
     * @param mode how files of the same path are compared: 0 when the file of
     *             <code>other</code> is newer, 1 when the sizes differ, 2 when the checksums
     *             differ; any other value compares the paths only
     * @return the entries of <code>other</code> to transfer or to delete, in their order
     */
    public static Vector difference(Vector base, Vector other, int mode) {
        Hashtable byPath = new Hashtable();
        for (int i = 0; i < base.size(); i++) {
            FileEntry2 entry = (FileEntry2) base.elementAt(i);
            byPath.put(entry.getPath(), entry);
        }
        Vector result = new Vector();
        for (int i = 0; i < other.size(); i++) {
            FileEntry2 entry = (FileEntry2) other.elementAt(i);
            FileEntry2 known = (FileEntry2) byPath.get(entry.getPath());
            if (known == null || known.isDirectory() != entry.isDirectory()
                    || !entry.isDirectory() && differs(known, entry, mode)) {
                result.addElement(entry);
            }
        }
        return result;
    }

    private static boolean differs(FileEntry2 known, FileEntry2 entry, int mode) {
        switch (mode) {
            case 0:
                return known.getModified() == null || entry.getModified() == null
                        || entry.getModified().after(known.getModified());
            case 1:
                return known.getSize() != entry.getSize();
            case 2:
                return known.getChecksum() == null
                        || !known.getChecksum().equalsIgnoreCase(entry.getChecksum());
            default:
                return false;
        }
    }

    /**
     * @return the entries ordered so that the contents of a directory come before it
     */
    public static Object[] sortItems(Object[] items) {
        Object[] sorted = (Object[]) items.clone();
        Arrays.sort(sorted, BY_PATH);
        for (int i = 0, j = sorted.length - 1; i < j; i++, j--) {
            Object swap = sorted[i];
            sorted[i] = sorted[j];
            sorted[j] = swap;
        }
        return sorted;
    }
}
