/*
 * Moves a local directory to a destination through FileManager.moveFile and records a result
 * message around the source's absolute path. Both paths pass through Assert.isValidString in their
 * setters, and both descriptors are required DirectoryField entries. Labels and messages are
 * decoded once in the static block.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileManager;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

/**
 * Move a local directory to a new location.
 * <p/>
 * This class moves the specified directory to the specified destination
 * directory.
 *
 */

public class MoveDirectoryAction extends AbstractAction {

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
        // Source and destination are both required directory fields, in setter order, followed by
        // the shared log descriptor.
        DESCRIPTORS = new PropertyDescriptor[] {
                new PropertyDescriptor (decodeString (toXorChars ("")), true, new DirectoryField ()),
                new PropertyDescriptor (decodeString (toXorChars ("")), true, new DirectoryField ()),
                LOG_ACTION_DESCRIPTOR
        };
    }


    private String directory;
    private String destinationDirectory;

    public PropertyDescriptor[] getPropertyDescriptors () {
        return DESCRIPTORS;
    }

    public String getDescription () {
        return DESCRIPTION;
    }

    public String getDirectory () {
        return directory;
    }

    public void setDirectory (String name) {
        com.elrorio.util.Assert.isValidString (name);
        directory = name;
    }

    public String getDestinationDirectory () {
        return destinationDirectory;
    }

    public void setDestinationDirectory (String location) {
        com.elrorio.util.Assert.isValidString (location);
        destinationDirectory = location;
    }

    /**
     * Moves the local directory to the destination directory.
     */
    protected void execute () throws Exception {
        // getAbsolutePath works from the path string alone, so the message still names the source
        // after it has been moved away.
        File sourceDir = new File(directory);
        File destinationDir = new File(destinationDirectory);
        FileManager fileManager = new FileManager();
        // Any exception from moveFile propagates before resultMessage is set.
        fileManager.moveFile(sourceDir, destinationDir);
        resultMessage = new StringBuffer().append(strings[1]).append(sourceDir.getAbsolutePath()).append(strings[0]).toString();
    }

    /**
     * XORs the character only when the string has exactly one; other strings pass through
     * unchanged.
     */
    private static char[] toXorChars(String sourceString) {
        char[] sourceChars = sourceString.toCharArray();
        if (sourceChars.length == 1) sourceChars[0] ^= 'x';
        return sourceChars;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5. Index 8 gives 8 % 5 = 3, so the
     * key is 14. The result is interned.
     */
    private static String decodeString(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            int keyChar = 0;
            char currentChar = chars[i];
            switch(i % 5) {
                case 0: keyChar = 75; break;
                case 1: keyChar = 89; break;
                case 2: keyChar = 55; break;
                case 3: keyChar = 14; break;
                default: keyChar = 120; break;
            }
            chars[i] = (char) (currentChar ^ keyChar);
        }
        return new String(chars).intern();
    }

}
