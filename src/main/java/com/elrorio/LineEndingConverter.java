/*
 * Rewrites a file's line separators from one string to another, reading with a LineReader split on
 * the source separator and writing each line followed by the target separator. The twelve public
 * convert methods only choose the source and target among systemSeparator, LF and CR, and whether
 * output goes to another file or back onto the source. All of them go through convertLineEndings,
 * which sends in-place conversions through a temp file moved over the original and then notifies
 * registered FileChangeListeners.
 */
package com.elrorio;

import com.elrorio.util.LineReader;
import com.elrorio.util.event.Event;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

public class LineEndingConverter {

    private static final String systemSeparator = xorDecode(toXorChars(""));
    private static final String lineFeed = "\n";
    private static final String carriageReturn = "\r";
    /**
     * Passed to readLine and, when non-null, used as the writer's charset name; null means the
     * writer uses the platform default charset.
     */
    private String name;
    private Vector listeners = new Vector();
    /**
     * Index 1 is the temp-file suffix; index 0 is the path main converts.
     */
    private static final String[] strings = { xorDecode(toXorChars("")), xorDecode(toXorChars("")) };

    public LineEndingConverter() {
    }

    public LineEndingConverter(String s) {
        this.name = s;
    }

    /**
     * Synchronized on this, the same lock fireFileChanged takes to copy the list.
     */
    public synchronized void addListener(FileChangeListener fileChangeListener) {
        this.listeners.addElement(fileChangeListener);
    }

    public synchronized void removeListener(
            FileChangeListener fileChangeListener) {
        this.listeners.removeElement(fileChangeListener);
    }

    public void convertToLf(File source, File dest) throws IOException {
        convertLineEndings(source, systemSeparator, dest, lineFeed);
    }

    public void convertToLfInPlace(File f) throws IOException {
        convertLineEndings(f, systemSeparator, f, lineFeed);
    }

    public void convertToCr(File source, File dest) throws IOException {
        convertLineEndings(source, systemSeparator, dest, carriageReturn);
    }

    public void convertToCrInPlace(File f) throws IOException {
        convertLineEndings(f, systemSeparator, f, carriageReturn);
    }

    public void lfToDelimiter(File source, File dest) throws IOException {
        convertLineEndings(source, lineFeed, dest, systemSeparator);
    }

    public void lfToDelimiterInPlace(File f) throws IOException {
        convertLineEndings(f, lineFeed, f, systemSeparator);
    }

    public void lfToCr(File source, File dest) throws IOException {
        convertLineEndings(source, lineFeed, dest, carriageReturn);
    }

    public void lfToCrInPlace(File f) throws IOException {
        convertLineEndings(f, lineFeed, f, carriageReturn);
    }

    public void crToDelimiter(File source, File dest) throws IOException {
        convertLineEndings(source, carriageReturn, dest, systemSeparator);
    }

    public void crToDelimiterInPlace(File f) throws IOException {
        convertLineEndings(f, carriageReturn, f, systemSeparator);
    }

    public void crToLf(File source, File dest) throws IOException {
        convertLineEndings(source, carriageReturn, dest, lineFeed);
    }

    public void crToLfInPlace(File f) throws IOException {
        convertLineEndings(f, carriageReturn, f, lineFeed);
    }

    /**
     * A separator is written after a line only when the reader reports that one ended it, so a
     * final unterminated line stays unterminated. Example: if readLine returns "a" with
     * hasDelimiter true, then "b" with it false, the output is "a", destSeparator, "b".
     */
    public void convertLineEndings(File source, String srcSeparator, File dest,
            String destSeparator) throws IOException {
        // Read once per call; when set, copying stops right after the first delimited line and
        // Event.handledCount is incremented.
        boolean bool = FileManager.abortFlag;

        String line = null;
        boolean flag = false;
        File tmpFile;
        // Opening a FileOutputStream truncates its file, so an in-place run writes to a temp file
        // in the default temp directory instead; the millisecond prefix meets createTempFile's
        // three-character minimum.
        if (source.equals(dest)) {
            flag = true;
            // create tmp
            tmpFile = File.createTempFile(Long.toString(System
                    .currentTimeMillis()), strings[1]);
        } else {
            tmpFile = dest;
        }
        FileInputStream in = new FileInputStream(source);
        FileOutputStream out = new FileOutputStream(tmpFile);
        // An unknown charset name makes the OutputStreamWriter constructor throw
        // UnsupportedEncodingException.
        BufferedWriter writer = new BufferedWriter(name != null ? new OutputStreamWriter(out, name) : new OutputStreamWriter(out));
        LineReader reader = new LineReader(in, srcSeparator.toCharArray());
        Object obj = null;
        while ((line = reader.readLine(name)) != null) {
            writer.write(line);
            if (reader.hasDelimiter()) {
                writer.write(destSeparator);
            } else {
                continue;
            }
            if (bool) {
            	Event.handledCount++;
                break;
            }
        }
        // The writer must be flushed and closed before the move below, or buffered text would be
        // missing from the moved file.
        writer.flush();
        writer.close();
        in.close();
        out.close();

        // Only in-place runs move the temp file over dest; listeners then receive source and
        // tmpFile, which in that case is the temp path rather than dest.
        if (flag) {
            /* move the temp file over the source file */
            new FileManager().moveFile(tmpFile, dest);
        }
        // fire the file changed event
        fireFileChanged(source, tmpFile);
    }

    /**
     * Fire the file changed event.
     * 
     * @param source
     *            the source file
     * @param dest
     *            the destination file
     */
    protected void fireFileChanged(File source, File dest) {
        boolean bool = FileManager.abortFlag;

        // Listeners are copied under the lock, so a listener may add or remove listeners while
        // being notified without affecting this loop.
        Vector v = new Vector();
        FileChangedEvent event = new FileChangedEvent(this, source, dest);
        synchronized (this) {
            v = (Vector) listeners.clone();
        }
        for (int i = 0; i < v.size(); i++) {
            FileChangeListener listener = (FileChangeListener) v.elementAt(i);
            listener.onFileChanged(event);
            // With FileManager.abortFlag set, only the first listener is called.
            if (bool) {
                break;
            }
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Converts the file at strings[0] onto itself with convertToLf, taking the in-place temp-file
     * path; any failure is printed.
     */
    public static void main(String[] args) {
        try {
            final File source = new File(strings[0]);
            final File dest = new File(strings[0]);
            // convert...
            new LineEndingConverter().convertToLf(source, dest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= '1';
        }
        return c;
    }

    private static String xorDecode(char[] n) {
        // Each char is XORed with the key char at i mod 5 and the result interned, so equal
        // decoded strings share one instance.
        for (int l = n.length, i = 0; i < l; i++) {
            n[i] = (char) (n[i] ^ "\036m,H1".charAt(i % 5));
        }
        return new String(n).intern();
    }
}
