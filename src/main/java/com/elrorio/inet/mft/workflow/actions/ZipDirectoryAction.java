/*
 * Compresses a directory with ZipArchiver as a workflow action, optionally deleting the source
 * afterwards. The directory path is validated on set, while the destination is optional. execute
 * calls the two-argument compress when the destination passes StringTools.isValidString and the
 * one-argument form otherwise. It then builds resultMessage from strings[0], the input's absolute
 * path and strings[1].
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.archive.ZipArchiver;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class ZipDirectoryAction extends AbstractAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor DESCRIPTORS[];
    private static final String[] strings;

    static {
        strings = new String[2];
        DESCRIPTION = decodeString(toXorChars(""));
        strings[0] = decodeString(toXorChars(""));
        strings[1] = decodeString(toXorChars(""));
        // A required directory descriptor, then optional file and boolean descriptors, with the
        // boolean starting at false like deleteSource, then the log descriptor.
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(decodeString(toXorChars("")), true, new DirectoryField()),
                new PropertyDescriptor(decodeString(toXorChars("")), false, new FileField()),
                new PropertyDescriptor(decodeString(toXorChars("")), false, new BooleanField(false)),
                LOG_ACTION_DESCRIPTOR
        };
    }

    private String directory;
    private String destination;
    private boolean deleteSource = false;

    public ZipDirectoryAction() {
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

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        // Unlike setDirectory, this accepts any value, because execute branches on whether the
        // destination is valid.
        this.destination = destination;
    }

    protected void execute() throws Exception {
        File input = new File(directory);
        ZipArchiver archiver = new ZipArchiver();
        // A destination that fails StringTools.isValidString, such as one never set, selects the
        // one-argument compress, where ZipArchiver chooses the output location.
        if (StringTools.isValidString(destination)) {
            archiver.compress(input, new File(destination));
        }
        else {
            archiver.compress(input);
        }
        // The delete runs only after compress returns, so a failed compression keeps the input.
        if (deleteSource) input.delete();
        resultMessage = new StringBuffer().append(strings[0]).append(input.getAbsolutePath()).append(strings[1]).toString();
    }

    /**
     * Returns the characters of text, XORing the sole character with a fixed constant when the
     * length is one; other lengths pass through unchanged.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 51;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // XORs each character in place with one of five constants chosen by index modulo 5, so
        // index 5 reuses the first constant, then interns the result.
        for (int i = 0, length = chars.length; i  < length; chars[i] ^= i % 5 == 0 ? 60 : i % 5 == 1 ? 74 : i % 5 == 2 ? 25 : i % 5 == 3 ? 127 : 51, i++) ;
        return new String(chars).intern();
    }

}
