/*
 * Deletes one file with File.delete and turns a false return into an IOException that names the
 * absolute path. On success, a message naming the same path goes into the inherited resultMessage.
 * The path comes from setFile, which checks it with Assert.isValidString, and it must be set
 * before execute.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.io.IOException;

/**
 * Deletes a file.
 */
public class DeleteFileAction extends AbstractAction {
    
	private final static String DESCRIPTION = decodeString(toXorChars(""));
    private final static PropertyDescriptor[] DESCRIPTORS = {
        new PropertyDescriptor(decodeString(toXorChars("")), true, new FileField()),
        LOG_ACTION_DESCRIPTOR};

    private String file;

    /**
     * DeleteFileAction constructor.
     */
    public DeleteFileAction() {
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
     * Executes action.
     * @throws Exception if one occurs
     */
    protected void execute() throws Exception {
        File f = new File(file);
        // File.delete reports failure by returning false rather than throwing, for example when
        // the path does not exist or is a non-empty directory, so the result must be checked here.
        if (!f.delete()) {
            throw new IOException(new StringBuffer().append(encodedStrings[2]).append(f.getAbsolutePath()).toString());
        }
        // Uses entries 1 and 0 around the path, while the failure message uses entry 2.
        resultMessage = new StringBuffer().append(encodedStrings[1]).append(f.getAbsolutePath()).append(encodedStrings[0]).toString();
    }

	private static char[] toXorChars(String in) {
		char[] chars = in.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 82;
		}
		return chars;
	}

	/**
	 * Keys by index modulo 5 are 1, 78, 48, 13 and 82, so index 5 wraps back to 1.
	 */
	private static String decodeString(char[] chars) {
		for (int i = 0, n = chars.length; i < n; ++i) {
			switch (i % 5) {
				case 0:
				chars[i] ^= 1;
				break;
				case 1:
				chars[i] ^= 78;
				break;
				case 2:
				chars[i] ^= 48;
				break;
				case 3:
				chars[i] ^= 13;
				break;
				default:
				chars[i] ^= 82;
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
