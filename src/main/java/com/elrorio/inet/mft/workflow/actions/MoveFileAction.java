/*
 * Moves one local file into a destination directory through FileManager.moveFile and records a
 * result message around the source's absolute path. Both setters check their value with
 * Assert.isValidString. The file is a required FileField and the destination a required
 * DirectoryField. Labels and messages are decoded once in the static block.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileManager;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

/**
 * Move a local file to a new location.
 * <p/>
 * This class moves a local file to a different directory.
 *
 */
public class MoveFileAction extends AbstractAction {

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
        // The entries follow the setters, file first and then destination directory, both
        // required, with the shared log descriptor last.
        DESCRIPTORS = new PropertyDescriptor[] {
                new PropertyDescriptor (decodeString (toXorChars ("")), true, new FileField ()),
                new PropertyDescriptor (decodeString (toXorChars ("")), true, new DirectoryField ()),
                LOG_ACTION_DESCRIPTOR
        };
    }


    private String file;
    private String destinationDirectory;

    public PropertyDescriptor[] getPropertyDescriptors () {
        return DESCRIPTORS;
    }

    public String getDescription () {
        return DESCRIPTION;
    }

    public String getFile () {
        return file;
    }

    public void setFile (String name) {
        com.elrorio.util.Assert.isValidString (name);
        file = name;
    }

    public String getDestinationDirectory () {
        return destinationDirectory;
    }

    public void setDestinationDirectory (String location) {
        com.elrorio.util.Assert.isValidString (location);
        destinationDirectory = location;
    }

    /**
     * Moves the local file to the destination directory.
     */
    protected void execute () throws Exception {
        File sourceFile = new File(file);
        // This names the destination directory, not the moved file's new path.
        File destinationFile = new File(destinationDirectory);
        FileManager fileManager = new FileManager();
        // A failure here propagates before resultMessage is assigned, so no message is recorded
        // for a failed move.
        fileManager.moveFile(sourceFile, destinationFile);
        // getAbsolutePath is derived from the path string, so it still works after the file has
        // moved.
        resultMessage = new StringBuffer().append(strings[1]).append(sourceFile.getAbsolutePath()).append(strings[0]).toString();
    }

    /**
     * Only a one-character string is altered, by XOR on its single character.
     */
    private static char[] toXorChars(String sourceString) {
        char[] sourceChars = sourceString.toCharArray();
        if (sourceChars.length == 1) sourceChars[0] ^= '7';
        return sourceChars;
    }

    /**
     * XORs each char in place with a key picked by index modulo 5. Index 4 falls to the default
     * case, so the key is 55. The result is interned.
     */
    private static String decodeString(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            int keyChar = 0;
            char currentChar = chars[i];
            switch(i % 5) {
                case 0: keyChar = 56; break;
                case 1: keyChar = 50; break;
                case 2: keyChar = 72; break;
                case 3: keyChar = 60; break;
                default: keyChar = 55; break;
            }
            chars[i] = (char) (currentChar ^ keyChar);
        }
        return new String(chars).intern();
    }

}
