/*
 * Renames or moves a directory with File.renameTo. Both paths go through Assert.isValidString in
 * their setters. execute turns a failed rename into an IOException and sets resultMessage only
 * after a success.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;
import java.io.IOException;

public class RenameDirectoryAction extends AbstractAction {

    private static final String DESCRIPTION = decodeString(toXorChars(""));
    /**
     * Both directory entries are built with true as their second argument.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(decodeString(toXorChars("")), true, new DirectoryField()),
            new PropertyDescriptor(decodeString(toXorChars("")), true, new DirectoryField()),
            LOG_ACTION_DESCRIPTOR
    };
    private static final String[] messages = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    private String directory;
    private String destination;


    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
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
        Assert.isValidString(destination);
        this.destination = destination;
    }


    protected void execute() throws Exception {
        File directoryToRename = new File(directory);
        // File.renameTo signals failure only by returning false, for example when the target
        // exists on some platforms or lies on another file system. The check below is therefore
        // the only error signal.
        boolean renamed = directoryToRename.renameTo(new File(destination));

        if (!renamed) {
            // The error text is messages[2] followed by the source's absolute path, and the
            // destination is not included.
            throw new IOException(new StringBuffer().append(messages[2]).append(directoryToRename.getAbsolutePath()).toString());
        }
        // The message names only the source. getAbsolutePath resolves a relative path against the
        // process's working directory.
        resultMessage = new StringBuffer().append(messages[0]).append(directoryToRename.getAbsolutePath()).append(messages[1]).toString();
    }

    // Decodes the XOR-masked string constants
    private static char[] toXorChars(String s) {
        // Only a one-character input is changed here, by XOR with 0x16.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x16;
        }
        return chars;
    }

    /**
     * The masks cycle through 3, 99, 118, 42 and 22 by index modulo 5, so index 8 uses 42. XORing
     * twice restores the input.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 3;
                    break;
                case 1:
                    mask = 99;
                    break;
                case 2:
                    mask = 118;
                    break;
                case 3:
                    mask = 42;
                    break;
                default:
                    mask = 22;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
