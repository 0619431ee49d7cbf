/*
 * Copies one file into a destination directory through FileManager.copyFile. Callers set the file
 * and destination through the setters, which check each value with Assert.isValidString. execute
 * then builds File objects, runs the copy and stores a message naming the file's absolute path in
 * the inherited resultMessage. Label and message strings come from toXorChars and decodeString at
 * class load.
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
 * Copies a file.
 */
public class CopyFileAction extends AbstractAction {
    
	private final static String DESCRIPTION = decodeString(toXorChars(""));
	
    /**
     * Lists the source file, the destination directory and the shared logging descriptor, in that
     * order.
     */
    private final static PropertyDescriptor[] DESCRIPTORS = {
        new PropertyDescriptor(decodeString(toXorChars("")), true, new FileField()),
        new PropertyDescriptor(decodeString(toXorChars("")), true, new DirectoryField()),
        LOG_ACTION_DESCRIPTOR};
    
    private String file;
    private String destinationDirectory;

    /**
     * CopyFileAction constructor.
     */
    public CopyFileAction() {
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
     * Returns file.
     * @return String
     */
    public String getFile() {
        return file;
    }

    /**
     * Sets file.
     * @param newFile String
     */
    public void setFile(String newFile) {
        Assert.isValidString(newFile);
        
        file = newFile;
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
     * Executes action.
     * @throws Exception if one occurs
     */
    protected void execute() throws Exception {
        // Both fields must be set first, because a null path makes the File constructor throw
        // NullPointerException.
        File f = new File(file);
        File destDir = new File(destinationDirectory);
        FileManager utils = new FileManager();
        utils.copyFile(f, destDir);
        // This line is reached only if copyFile returned normally, so the message follows a
        // completed copy.
        resultMessage = new StringBuffer().append(encodedStrings[1]).append(f.getAbsolutePath()).append(encodedStrings[0]).toString();
    }

	/**
	 * Only a one-character string has its character XORed, here with 2.
	 */
	private static char[] toXorChars(String in) {
		char[] chars = in.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 2;
		}
		return chars;
	}

	/**
	 * Each character is XORed with a key picked by its index modulo 5, for example index 3 with 28
	 * and index 4 with 2, before the result is interned.
	 */
	private static String decodeString(char[] chars) {
		for (int i = 0, n = chars.length; i < n; ++i) {
			switch (i % 5) {
				case 0:
				chars[i] ^= 114;
				break;
				case 1:
				chars[i] ^= 69;
				break;
				case 2:
				chars[i] ^= 28;
				break;
				case 3:
				chars[i] ^= 28;
				break;
				default:
				chars[i] ^= 2;
			}
		}
		return new String(chars).intern();
	}

	private static final String[] encodedStrings = new String[] {
		decodeString(toXorChars("")), 
		decodeString(toXorChars("")),
	};
}
