package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileManager;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.IntegerField;

import java.io.File;

import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * Delete files action.
 */
public class DeleteFilesAction extends AbstractAction {
    
	private final static String DESCRIPTION = decodeString(toXorChars(""));
    private final static PropertyDescriptor[] DESCRIPTORS = {
        new PropertyDescriptor(decodeString(toXorChars("")), true, new DirectoryField()),
        new PropertyDescriptor(decodeString(toXorChars("")), false),
        new PropertyDescriptor(decodeString(toXorChars("")), true, new BooleanField(false)),
        new PropertyDescriptor(decodeString(toXorChars("")), true, new IntegerField(0, 0, 65535, 1)),
        new PropertyDescriptor(decodeString(toXorChars("")), true, new BooleanField(false)),
	    new PropertyDescriptor(decodeString(toXorChars("")), true, new BooleanField(false)),
	    LOG_ACTION_DESCRIPTOR
    };

    private boolean withRegularExpression = false;

    private Perl5Matcher matcher;
    private String directory;
    private String regularExpression;
    private Pattern pattern;
    private int deleteFilesOlderThan = 0;
    private boolean deleteEmptyDirectories;
    private boolean isUserDirectory = false;
    private boolean recursive;
    private FileManager utils;

    /**
     * DeleteFilesAction constructor.
     */
    public DeleteFilesAction() {
        super();
    }

    /**
     * Sets whether empty directories are deleted.
     * @param newDelete boolean
     */
    public void setDeleteEmptyDirectories(boolean newDelete) {
        deleteEmptyDirectories = newDelete;
    }

    /**
     * Returns <code>true</code> if empty directories are deleted, <code>false</code> otherwise.
     * @return boolean
     */
    public boolean getDeleteEmptyDirectories() {
        return deleteEmptyDirectories;
    }

    /**
     * Sets time interval.
     * @param newInterval int
     */
    public void setDeleteFilesOlderThan(int newInterval) {
        deleteFilesOlderThan = newInterval;
    }

    /**
     * Returns time interval.
     * @return int
     */
    public int getDeleteFilesOlderThan() {
        return deleteFilesOlderThan;
    }

    /**
     * Returns action description.
     * @return String
     */
    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * Sets directory.
     * @param newDirectory String
     */
    public void setDirectory(String newDirectory) {
        directory = newDirectory;
    }

    /**
     * Returns directory.
     * @return String
     */
    public String getDirectory() {
        return directory;
    }

    /**
     * Returns list of action property descriptors.
     * @return PropertyDescriptor[]
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    /**
     * Sets whether directory is user directory or not.
     * @param newIsUserDirectory boolean
     */
    public void setIsUserDirectory(boolean newIsUserDirectory) {
        isUserDirectory = newIsUserDirectory;
    }

    /**
     * Returns <code>true</code> if directory is user directory, <code>false</code> otherwise.
     * @return boolean
     */
    public boolean getIsUserDirectory() {
        return isUserDirectory;
    }

    /**
     * Sets recursive.
     * @param newRecursive boolean
     */
    public void setRecursive(boolean newRecursive) {
        recursive = newRecursive;
    }

    /**
     * Returns recursive.
     * @return boolean
     */
    public boolean getRecursive() {
        return recursive;
    }

    /**
     * Sets regular expression.
     * @param newExpression String. Perl 5 regular expression.
     */
    public void setRegularExpression(String newExpression) {
        regularExpression = newExpression;
    }

    /**
     * Returns regular expression.
     * @return String
     */
    public String getRegularExpression() {
        return regularExpression;
    }

    /**
     * Executes action.
     * @throws Exception if one occurs.
     */
    public void execute() throws Exception {
        File dir = new File(directory);
        if (regularExpression != null && !regularExpression.equals("")) {
            initMatcher();
        }
        utils = new FileManager();
        if (deleteFilesOlderThan > 0) {
            utils.setMaxAge(deleteFilesOlderThan);
            utils.setRecursive(true);
        }
        deleteFiles(dir, false);
        resultMessage = new StringBuffer().append(encodedStrings[1]).append(dir.getAbsolutePath()).append(encodedStrings[0]).toString();
    }

    // processes the subdirectory recursively if requested, then deletes it if it is empty (and deleteEmptyDirectories is set)
    private void deleteDirectory(File dir, boolean parentIsUserDirectory) throws Exception {
        if (recursive) { 
            deleteFiles(dir, true); 
        }
        if (deleteEmptyDirectories &&  dir.listFiles().length == 0) {
            if (!isUserDirectory || (isUserDirectory && parentIsUserDirectory)) {
                dir.delete();
            } 
        }
    }

    // deletes a file if it matches the specified reg exp, otherwise hands it to the file utility
    private void deleteFile(File file) throws Exception {
        boolean deleted = false;
        if (withRegularExpression) {
            if (matcher.matches(file.getName(), pattern)) {
                deleted = true;
                file.delete();
            }
        }

        if (!deleted) {
            utils.deleteRecursively(file);
        }
    }

    // processes all entries of the specified directory
    private void deleteFiles(File dir, boolean parentIsUserDirectory) throws Exception {
		boolean remoteFlag = AbstractRemoteAction.alternateFlow;
        File[] dirListing = dir.listFiles();
        for (int i = 0; i < dirListing.length; i++) {
            File file = dirListing[i];
            if (file.isDirectory()) {
                deleteDirectory(file, parentIsUserDirectory);
                if (remoteFlag) deleteFile(file);
            } else {
                deleteFile(file);
            }
			if(remoteFlag) break;
        }
    }

    // inits matcher instance
    private void initMatcher() throws Exception {
        Perl5Compiler compiler = new Perl5Compiler();
        matcher = new Perl5Matcher();
        pattern = compiler.compile(regularExpression, Perl5Compiler.CASE_INSENSITIVE_MASK);
        withRegularExpression = true;
    }
    
	private static char[] toXorChars(String in) {
		char[] chars = in.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 75;
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
		for (int i = 0, n = chars.length; i < n; ++i) {
			switch (i % 5) {
				case 0:
				chars[i] ^= 127;
				break;
				case 1:
				chars[i] ^= 89;
				break;
				case 2:
				chars[i] ^= 110;
				break;
				case 3:
				chars[i] ^= 126;
				break;
				default:
				chars[i] ^= 75;
			}
		}
		return new String(chars).intern();
	}

	private static final String[] encodedStrings = new String[] {
		decodeString(toXorChars("")), 
		decodeString(toXorChars("")),
	};
}
