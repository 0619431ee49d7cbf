/*
 * Copies a source directory into a destination directory through FileManager.copyDirectory, with a
 * mode string deciding whether the source directory itself or only its contents goes across.
 * Callers set the source, destination and mode through the setters first. execute then builds File
 * objects from those fields, runs the copy and stores a message naming the source's absolute path
 * in the inherited resultMessage. All label and message strings are built once, when the class
 * loads, by passing literals through toXorChars and then decodeString.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileManager;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

/**
 * Copies a directory, either together with its contents or the contents only.
 */
public class CopyDirectoryAction extends AbstractAction {
    
	private final static String DESCRIPTION = decodeString(toXorChars(""));
    /**
     * The two mode strings must stay above DESCRIPTORS, because static fields are initialized in
     * textual order and the ChoiceField below reads them.
     */
    private final static String CONTENTS = decodeString(toXorChars(""));
    private final static String DIRECTORY_AND_CONTENTS = decodeString(toXorChars(""));
    private final static PropertyDescriptor[] DESCRIPTORS = { 
        new PropertyDescriptor(decodeString(toXorChars("")), true, 
            new DirectoryField()),
        new PropertyDescriptor(decodeString(toXorChars("")), true, 
            new DirectoryField()),
        new PropertyDescriptor(decodeString(toXorChars("")), true,
            new ChoiceField(new String[]{DIRECTORY_AND_CONTENTS, CONTENTS})), 
        LOG_ACTION_DESCRIPTOR};

    /**
     * Holds the chosen mode. setCopy stores it unchecked, and execute treats anything other than
     * DIRECTORY_AND_CONTENTS, null included, as contents only.
     */
    private String copy;
    private String destinationDirectory;
    private String directory;

    /**
     * CopyDirectoryAction constructor.
     */
    public CopyDirectoryAction() {
        super();
    }

    /**
     * Returns action property descriptors.
     * @return PropertyDescriptor[]
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    /**
     * Returns action description.
     * @return String
     */
    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * Returns copy action.
     * @return String
     */
    public String getCopy() {
        return copy;
    }

    /**
     * Sets copy action.
     * @param newCopy String
     */
    public void setCopy(String newCopy) {
        copy = newCopy;
    }

    /**
     * Returns destination directory.
     * @return String
     */
    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    /**
     * Sets destination directory.
     * @param newDirectory String
     */
    public void setDestinationDirectory(String newDirectory) {
        Assert.isValidString(newDirectory);
        
        destinationDirectory = newDirectory;
    }

    /**
     * Returns directory.
     * @return String
     */
    public String getDirectory() {
        return directory;
    }

    /**
     * Sets directory.
     * @param newDirectory String
     */
    public void setDirectory(String newDirectory) {
        Assert.isValidString(newDirectory);
        
        directory = newDirectory;
    }

    /**
     * Executes action.
     * @throws Exception if one occurs
     */
    protected void execute() throws Exception {
        // Both paths must be set before execute runs, since building a File from a null path
        // throws NullPointerException.
        File dir = new File(directory);
        File destDir = new File(destinationDirectory);
        FileManager utils = new FileManager();
        // Calling equals on the constant rather than on copy means a null mode yields false
        // instead of throwing.
        utils.copyDirectory(dir, destDir, DIRECTORY_AND_CONTENTS.equals(copy));
        // This line is reached only when the copy returned without throwing. The message puts
        // entry 1 before the path and entry 0 after it.
        resultMessage = new StringBuffer().append(encodedStrings[1]).append(dir.getAbsolutePath()).append(encodedStrings[0]).toString();
    }

	/**
	 * Turns the string into a char array and XORs the character with 42 only when there is exactly
	 * one character. Arrays of any other length come back unchanged.
	 */
	private static char[] toXorChars(String in) {
		char[] chars = in.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 42;
		}
		return chars;
	}

	/**
	 * XORs each character in place with a key chosen by its index modulo 5, so index 7 uses key 46
	 * and index 10 uses key 31, then returns the interned result.
	 */
	private static String decodeString(char[] chars) {
		for (int i = 0, n = chars.length; i < n; ++i) {
			switch (i % 5) {
				case 0:
				chars[i] ^= 31;
				break;
				case 1:
				chars[i] ^= 4;
				break;
				case 2:
				chars[i] ^= 46;
				break;
				case 3:
				chars[i] ^= 125;
				break;
				default:
				chars[i] ^= 42;
			}
		}
		return new String(chars).intern();
	}

	private static final String[] encodedStrings = new String[] {
		decodeString(toXorChars("")), 
		decodeString(toXorChars("")),
	};
}
