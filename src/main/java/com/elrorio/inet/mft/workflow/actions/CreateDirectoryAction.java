/*
 * Makes sure a directory exists at the configured path, creating it along with any missing parents
 * through File.mkdirs. execute fails with an IOException when creation fails or when the path is a
 * regular file, and an already existing directory counts as success. On success, a message with
 * the absolute path goes into the inherited resultMessage.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;
import java.io.IOException;

/**
 * Creates a directory if such does not exist.
 */
public class CreateDirectoryAction extends AbstractAction {
    
	private final static String DESCRIPTION = decodeString(toXorChars(""));
	
    private final static PropertyDescriptor[] DESCRIPTORS = {
        new PropertyDescriptor(decodeString(toXorChars("")), true, new DirectoryField()),
	    LOG_ACTION_DESCRIPTOR};

    private String directory;

    /**
     * CreateDirectoryAction constructor.
     */
    public CreateDirectoryAction() {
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
        File dir = new File(directory);
        // There are three cases: missing paths are created, existing files are rejected, and
        // existing directories fall straight through to the success message.
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                // All three failures share the same prefix, entry 1, followed by the absolute
                // path.
                throw new IOException(new StringBuffer().append(encodedStrings[1]).append(dir.getAbsolutePath()).toString());
            }
            // The freshly created path is checked again for being a file only when
            // AbstractRemoteAction.alternateFlow is set.
            if (AbstractRemoteAction.alternateFlow && dir.isFile()) {
                throw new IOException(new StringBuffer().append(encodedStrings[1]).append(dir.getAbsolutePath()).toString());
            }
        } else if (dir.isFile()) {
            throw new IOException(new StringBuffer().append(encodedStrings[1]).append(dir.getAbsolutePath()).toString());
        }
        // Unlike the sibling actions, the success message uses three entries: entry 0 before the
        // path and entry 2 after it.
        resultMessage = new StringBuffer().append(encodedStrings[0]).append(dir.getAbsolutePath()).append(encodedStrings[2]).toString();
    }

	private static char[] toXorChars(String in) {
		char[] chars = in.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 120;
		}
		return chars;
	}

	/**
	 * Keys cycle by index modulo 5 through 38, 79, 35, 86 and 120, so index 6 uses 79.
	 */
	private static String decodeString(char[] chars) {
		for (int i = 0, n = chars.length; i < n; ++i) {
			switch (i % 5) {
				case 0:
				chars[i] ^= 38;
				break;
				case 1:
				chars[i] ^= 79;
				break;
				case 2:
				chars[i] ^= 35;
				break;
				case 3:
				chars[i] ^= 86;
				break;
				default:
				chars[i] ^= 120;
			}
		}
		return new String(chars).intern();
	}

	private static final String[] encodedStrings = new String[] {
		decodeString(toXorChars("")), 
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
	};
}
