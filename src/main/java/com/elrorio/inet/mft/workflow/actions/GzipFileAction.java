package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.archive.GzipArchiver;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

/**
 * Compress a local file using the GZIP compression method.
 * <p/>
 * This class creates a new compressed GZIP file from a local file and gives
 * the user the option of deleting the source uncompressed file after the
 * compression process is completed.
 * It accepts three parameters: <ul> <li><b>file</b>: the full path of a
 * file to be compressed</li> <li><b>destinationFile</b>: the name of the
 * new compressed file</li> <li><b>deleteSource</b>: a boolean value that
 * tells if source file, which has not been compressed,
 * should be deleted or not</li> </ul>
 *
 */
public class GzipFileAction extends AbstractAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private static final String[] strings;

    static {
        DESCRIPTION = decodeString (toXorChars (""));
        strings = new String[] {
                decodeString (toXorChars ("")), decodeString (toXorChars (""))
        };
        DESCRIPTORS = new PropertyDescriptor[] {
                new PropertyDescriptor (decodeString (toXorChars ("")), true, new FileField ()),
                new PropertyDescriptor (decodeString (toXorChars ("")), false, new FileField ()),
                new PropertyDescriptor (decodeString (toXorChars ("")), false, new BooleanField (false)),
                LOG_ACTION_DESCRIPTOR
        };
    }

    // Filename where the compressed file will be saved
    private String destinationFile;

    // Name of the local file to compress
    private String file;

    // if true then delete the source file after it was compressed
    private boolean deleteSource = false;


    public PropertyDescriptor[] getPropertyDescriptors () {
        return DESCRIPTORS;
    }

    public String getDescription () {
        return DESCRIPTION;
    }

    public boolean getDeleteSource () {
        return deleteSource;
    }

    public void setDeleteSource (boolean b) {
        deleteSource = b;
    }

    public String getFile () {
        return file;
    }

    public void setFile (String fileName) {
        com.elrorio.util.Assert.isValidString (fileName);
        file = fileName;
    }

    public String getDestinationFile () {
        return destinationFile;
    }

    public void setDestinationFile (String dir) {
        destinationFile = dir;
    }

    /**
     * Gzips a local file, into the destination file when one is set.
     */
    protected void execute () throws Exception {
        File srcFile = new File(file);
        GzipArchiver archiver = new GzipArchiver();
        if (null == destinationFile || destinationFile.trim().length() <= 0) {
            archiver.compress (srcFile);
        } else {
            File destFile = new File(destinationFile);
            archiver.compress (srcFile, destFile);
            if (AbstractRemoteAction.controlFlag) {
                archiver.compress(srcFile);
            }
        }
        if (deleteSource) {
            srcFile.delete();
        }
        resultMessage = new StringBuffer().append(strings[0]).append(srcFile.getAbsolutePath()).append(strings[1]).toString();
    }

    private static char[] toXorChars(String sourceString) {
        char[] sourceChars = sourceString.toCharArray();
        if (sourceChars.length == 1) sourceChars[0] ^= ')';
        return sourceChars;
    }

    private static String decodeString(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            int keyChar = 0;
            char currentChar = chars[i];
            switch(i % 5) {
                case 0: keyChar = 87; break;
                case 1: keyChar = 94; break;
                case 2: keyChar = 105; break;
                case 3: keyChar = 13; break;
                default: keyChar = 41; break;
            }
            chars[i] = (char) (currentChar ^ keyChar);
        }
        return new String(chars).intern();
    }

}
