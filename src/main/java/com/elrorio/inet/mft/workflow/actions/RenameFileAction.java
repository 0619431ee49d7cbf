/*
 * Renames or moves a single file with File.renameTo. Both paths go through Assert.isValidString in
 * their setters. execute raises an IOException when the rename fails and otherwise sets
 * resultMessage.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.io.IOException;

public class RenameFileAction extends AbstractAction {

    private static final String DESCRIPTION = decodeString(toXorChars(""));
    /**
     * Both file entries are built with true as their second argument.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(decodeString(toXorChars("")), true, new FileField()),
            new PropertyDescriptor(decodeString(toXorChars("")), true, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };
    private static final String[] messages = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    private String file;
    private String destinationFile;


    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        Assert.isValidString(file);
        this.file = file;
    }

    public String getDestinationFile() {
        return destinationFile;
    }

    public void setDestinationFile(String destinationFile) {
        Assert.isValidString(destinationFile);
        this.destinationFile = destinationFile;
    }

    protected void execute() throws Exception {
        File sourceFile = new File(file);
        // File.renameTo returns false instead of throwing, for example across file systems or onto
        // an existing target on some platforms. Without the check below, a failed rename would be
        // reported as a success.
        boolean renamed = sourceFile.renameTo(new File(destinationFile));

        if (!renamed) {
            // The error text is messages[2] followed by the source's absolute path only.
            throw new IOException(new StringBuffer().append(messages[2]).append(sourceFile.getAbsolutePath()).toString());
        }
        // The message puts messages[1] before the source path and messages[0] after it, and it
        // does not name the destination.
        resultMessage = new StringBuffer().append(messages[1]).append(sourceFile.getAbsolutePath()).append(messages[0]).toString();
    }

    // Decodes the XOR-masked string constants
    private static char[] toXorChars(String s) {
        // Only a one-character input is changed here, by XOR with 0x7a.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7a;
        }
        return chars;
    }

    /**
     * The masks cycle through 64, 41, 117, 81 and 122 by index modulo 5, so index 5 uses 64 again.
     * Applying the pass twice restores the characters.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 64;
                    break;
                case 1:
                    mask = 41;
                    break;
                case 2:
                    mask = 117;
                    break;
                case 3:
                    mask = 81;
                    break;
                default:
                    mask = 122;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
