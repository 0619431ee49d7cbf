/*
 * Deletes either a whole directory tree or only what lies inside it, using FileManager. A mode
 * string picks deleteRecursively or deleteChildren on the directory. A positive age in
 * deleteFilesOlderThan first switches the FileManager to recursive mode with that maximum age.
 * Callers set directory, mode and age through the setters before execute, and the result message
 * naming the absolute path goes into the inherited resultMessage.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileManager;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.IntegerField;

import java.io.File;

/**
 * Deletes a directory, which may contain not only folders, but also files.
 */
public class DeleteDirectoryAction extends AbstractAction {
    
	/**
	 * Both mode strings must come before DESCRIPTORS, whose ChoiceField reads them during static
	 * initialization.
	 */
	private final static String CONTENTS = decodeString(toXorChars(""));
	private final static String DIRECTORY_AND_CONTENTS = decodeString(toXorChars(""));
	private final static String DESCRIPTION = decodeString(toXorChars(""));
    private final static PropertyDescriptor[] DESCRIPTORS = {
        new PropertyDescriptor(decodeString(toXorChars("")), true, 
            new DirectoryField()),
        new PropertyDescriptor(decodeString(toXorChars("")), true, 
            new ChoiceField(new String[]{DIRECTORY_AND_CONTENTS, CONTENTS})),
        new PropertyDescriptor(decodeString(toXorChars("")), 
            false, new IntegerField(0, 0, 65535, 1)), LOG_ACTION_DESCRIPTOR};
    
    /**
     * execute calls equals on this field, so setDelete must have been given a non-null mode before
     * execute runs. Unlike setDirectory, setDelete makes no check.
     */
    private String delete;
    private String directory;
    /**
     * Defaults to 0, which leaves the FileManager untouched.
     */
    private int deleteFilesOlderThan;

    /**
     * DeleteDirectoryAction constructor.
     */
    public DeleteDirectoryAction() {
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
     * Returns delete action.
     * @return String
     */
    public String getDelete() {
        return delete;
    }

    /**
     * Sets delete action.
     * @param newDelete String
     */
    public void setDelete(String newDelete) {
        delete = newDelete;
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
     * Returns age of files to delete.
     * @return int
     */
    public int getDeleteFilesOlderThan() {
        return deleteFilesOlderThan;
    }

    /**
     * Sets age of files to delete.
     * @param newInterval int
     */
    public void setDeleteFilesOlderThan(int newInterval) {
        deleteFilesOlderThan = newInterval;
    }

    /**
     * Executes action.
     * @throws Exception if one occurs
     */
    protected void execute() throws Exception {
        File dir = new File(directory);
        FileManager utils = new FileManager();
        // Only a positive age changes the FileManager. With 0 or a negative value, neither
        // recursion nor a maximum age is set, so deletion runs with FileManager's own settings.
        if (deleteFilesOlderThan > 0) {
            utils.setRecursive(true);
            utils.setMaxAge(deleteFilesOlderThan);
        }
        // Any mode other than DIRECTORY_AND_CONTENTS means contents only.
        if (delete.equals(DIRECTORY_AND_CONTENTS)) {
            utils.deleteRecursively(dir);
            // When AbstractRemoteAction.alternateFlow is set, deleteChildren runs on the same
            // directory right after deleteRecursively.
            if (AbstractRemoteAction.alternateFlow) {
                utils.deleteChildren(dir);
            }
            
        } else {
            utils.deleteChildren(dir);
        }
        // Entry 1 precedes the path and entry 0 follows it.
        resultMessage = new StringBuffer().append(encodedStrings[1]).append(dir.getAbsolutePath()).append(encodedStrings[0]).toString();
    }

	private static char[] toXorChars(String in) {
		char[] chars = in.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 15;
		}
		return chars;
	}

	/**
	 * Keys by index modulo 5 are 79, 35, 12, 117 and 15, so index 8, for instance, is XORed with
	 * 117.
	 */
	private static String decodeString(char[] chars) {
		for (int i = 0, n = chars.length; i < n; ++i) {
			switch (i % 5) {
				case 0:
				chars[i] ^= 79;
				break;
				case 1:
				chars[i] ^= 35;
				break;
				case 2:
				chars[i] ^= 12;
				break;
				case 3:
				chars[i] ^= 117;
				break;
				default:
				chars[i] ^= 15;
			}
		}
		return new String(chars).intern();
	}

	private static final String[] encodedStrings = new String[] {
		decodeString(toXorChars("")), 
		decodeString(toXorChars("")),
	};
}
