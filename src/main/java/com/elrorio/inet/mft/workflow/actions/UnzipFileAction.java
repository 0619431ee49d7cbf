/*
 * Extracts a zip file into a destination directory as a workflow action, optionally deleting the
 * archive afterwards. Setters validate and store both paths. execute passes them to
 * ZipArchiver.decompress, deletes the source only when deleteSource is set, and then builds
 * resultMessage from strings[0], the archive's absolute path and strings[1].
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.archive.ZipArchiver;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class UnzipFileAction extends AbstractAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor DESCRIPTORS[];
    private static final String[] strings;

    static {
        strings = new String[2];
        DESCRIPTION = decodeString(toXorChars(""));
        strings[0] = decodeString(toXorChars(""));
        strings[1] = decodeString(toXorChars(""));
        // File and directory descriptors come first. Next is an optional boolean whose
        // BooleanField starts at false, the same as the deleteSource default, and the log
        // descriptor comes last.
        DESCRIPTORS =
                new PropertyDescriptor[]{
                        new PropertyDescriptor(decodeString(toXorChars("")), true, new FileField()),
                        new PropertyDescriptor(decodeString(toXorChars("")), true, new DirectoryField()),
                        new PropertyDescriptor(decodeString(toXorChars("")), false, new BooleanField(false)),
                        LOG_ACTION_DESCRIPTOR
                };
    }

    private String file;
    private String destinationDirectory;
    private boolean deleteSource = false;

    public UnzipFileAction() {
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public boolean getDeleteSource() {
        return deleteSource;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        // Assert.isValidString runs before the assignment, so if it throws, the field keeps its
        // earlier value.
        Assert.isValidString(file);
        this.file = file;
    }

    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        Assert.isValidString(destinationDirectory);
        this.destinationDirectory = destinationDirectory;
    }

    protected void execute() throws Exception {
        File fileToDecompress = new File(file);
        File destination = new File(destinationDirectory);
        new ZipArchiver().decompress(fileToDecompress, destination);
        // The delete runs only after decompress returns, so an exception during extraction leaves
        // the archive in place.
        if (deleteSource) fileToDecompress.delete();
        resultMessage = new StringBuffer().append(strings[0]).append(fileToDecompress.getAbsolutePath()).append(strings[1]).toString();
    }

    /**
     * Returns the characters of text, XORing the sole character with a fixed constant when the
     * length is one; other lengths pass through unchanged.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 65;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // XORs each character in place with one of five constants chosen by index modulo 5, so
        // index 4 uses the last constant, then interns the result.
        for (int i = 0, length = chars.length; i  < length; chars[i] ^= i % 5 == 0 ? 111 : i % 5 == 1 ? 86 : i % 5 == 2 ? 14 : i % 5 == 3 ? 46 : 65, i++) ;
        return new String(chars).intern();
    }

}
