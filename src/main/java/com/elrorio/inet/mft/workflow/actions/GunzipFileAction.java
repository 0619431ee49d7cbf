/*
 * Decompresses one GZIP file into a local directory with GzipArchiver, then deletes the source
 * when deleteSource is set. The result message wraps the source's absolute path. Both path setters
 * pass their value to Assert.isValidString before storing it. Labels and messages are decoded once
 * in the static block.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.archive.GzipArchiver;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

/**
 * Decompress a GZIP file to local directory.
 * <p/>
 * This class accepts the following parameters. <ul> <li><b>File</b>: the full path of a GZIP
 * file to be decompressed</li> <li><b>Destination Directory</b>: the name
 * of local directory that the GZIP file gets expanded to</li>
 * <li><b>Delete Source</b>: whether the GZIP file is deleted afterwards</li> </ul>
 *
 */
public class GunzipFileAction extends AbstractAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    /**
     * Index 1 goes before the source path in the result message, and index 0 goes after it.
     */
    private static final String[] strings;

    static {
        DESCRIPTION = decodeString (toXorChars (""));
        strings = new String[] {
                decodeString (toXorChars ("")), decodeString (toXorChars (""))
        };
        // The entries follow the setters: the file is required, the destination directory is
        // required, and the delete flag is optional with false as its default. The shared log
        // descriptor comes last.
        DESCRIPTORS = new PropertyDescriptor[] {
                new PropertyDescriptor (decodeString (toXorChars ("")), true, new FileField ()),
                new PropertyDescriptor (decodeString (toXorChars ("")), true, new DirectoryField ()),
                new PropertyDescriptor (decodeString (toXorChars ("")), false, new BooleanField (false)),
                LOG_ACTION_DESCRIPTOR
        };
    }


    /**
     * Defaults to false, so the source is kept unless the flag is set.
     */
    private boolean deleteSource = false;
    private String file;
    private String destinationDirectory;

    public PropertyDescriptor[] getPropertyDescriptors () {
        return DESCRIPTORS;
    }

    public String getDescription () {
        return DESCRIPTION;
    }

    public boolean getDeleteSource () {
        return deleteSource;
    }

    public void setDeleteSource (boolean b) {
        deleteSource = b;
    }

    public String getFile () {
        return file;
    }

    public void setFile (String fileName) {
        com.elrorio.util.Assert.isValidString (fileName);
        file = fileName;
    }

    public String getDestinationDirectory () {
        return destinationDirectory;
    }

    public void setDestinationDirectory (String dir) {
        com.elrorio.util.Assert.isValidString (dir);
        destinationDirectory = dir;
    }

    /**
     * gunzips a local file and places the result in the local
     * destination directory.
     */
    protected void execute () throws Exception {
        File srcFile = new File(file);
        File destFile = new File(destinationDirectory);
        GzipArchiver archiver = new GzipArchiver();
        // Any exception from decompress leaves execute before the delete, so the source is removed
        // only after a decompress that returned normally.
        archiver.decompress (srcFile, destFile);
        if (deleteSource) {
            // The boolean returned by File.delete is ignored, so a source that cannot be deleted
            // raises no error.
            srcFile.delete();
        }
        // The result message is set only when no step before it threw.
        resultMessage = new StringBuffer().append(strings[1]).append(srcFile.getAbsolutePath()).append(strings[0]).toString();
    }

    /**
     * Changes only a one-character string, XORing its character; longer or empty input is returned
     * as is.
     */
    private static char[] toXorChars(String sourceString) {
        char[] sourceChars = sourceString.toCharArray();
        if (sourceChars.length == 1) sourceChars[0] ^= '\u001e';
        return sourceChars;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5. Index 6 gives 6 % 5 = 1, so the
     * key is 16. The result is interned.
     */
    private static String decodeString(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            int keyChar = 0;
            char currentChar = chars[i];
            switch(i % 5) {
                case 0: keyChar = 52; break;
                case 1: keyChar = 16; break;
                case 2: keyChar = 16; break;
                case 3: keyChar = 80; break;
                default: keyChar = 30; break;
            }
            chars[i] = (char) (currentChar ^ keyChar);
        }
        return new String(chars).intern();
    }

}
