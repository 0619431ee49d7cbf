/*
 * Archives selected configuration entries of a server directory into a zip file whose name carries
 * the current date, placed in a destination directory. execute creates the destination if it is
 * missing, gets the archive name from getFileName and the entries from getFilesToZip, then passes
 * both to ZipArchiver.zipFiles. Afterwards it records the destination path in resultMessage. The
 * name suffixes, date pattern, subdirectory name and message prefix all come from the strings
 * table that the static block fills.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.archive.ZipArchiver;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

/**
 * Action that archives selected configuration files of the server directory into a date-stamped
 * file in the destination directory.
 */
public class SystemConfigurationBackupAction extends AbstractAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor DESCRIPTORS[];
    private static final String[] strings;

    static {
        // decode string
        strings = new String[8];
        DESCRIPTION = decodeString(toXorChars(""));
        strings[0] = decodeString(toXorChars(""));
        strings[1] = decodeString(toXorChars(""));
        strings[2] = decodeString(toXorChars(""));
        strings[3] = decodeString(toXorChars(""));
        strings[4] = decodeString(toXorChars(""));
        strings[5] = decodeString(toXorChars(""));
        strings[6] = decodeString(toXorChars(""));
        strings[7] = decodeString(toXorChars(""));
        // Two directory-typed descriptors followed by the inherited log descriptor.
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(decodeString(toXorChars("")), true, new DirectoryField()),
                new PropertyDescriptor(decodeString(toXorChars("")), true, new DirectoryField()),
                LOG_ACTION_DESCRIPTOR
        };
    }

    private String destinationDirectory;
    private String serverDirectory;

    public SystemConfigurationBackupAction() {
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        this.destinationDirectory = destinationDirectory;
    }

    public String getServerDirectory() {
        return serverDirectory;
    }

    public void setServerDirectory(String serverDirectory) {
        this.serverDirectory = serverDirectory;
    }

    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void execute() throws Exception {
        File dest = new File(destinationDirectory);
        // mkdir creates only the last path element, so the parent of destinationDirectory must
        // already exist for the archive to be written there.
        if (!dest.exists()) dest.mkdir();
        File source = new File(serverDirectory);
        File dump = new File(dest, getFileName());
        Vector files = getFilesToZip(source);
        ZipArchiver archiver = new ZipArchiver();
        archiver.zipFiles(dump, files);
        // The message is strings[4] followed by the absolute destination path, not the archive
        // file name.
        resultMessage = new StringBuffer().append(strings[4]).append(dest.getAbsolutePath()).toString();
    }

    private String getFileName() {
        // The formatter is local to this call, so no SimpleDateFormat instance is shared between
        // threads, which that class does not support.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(strings[6]);
        String suffix = dateFormatter.format(new Date());
        suffix.replace('-', '_');
        // The archive name is strings[7], then the current date formatted with the pattern in
        // strings[6], then strings[5].
        return new StringBuffer().append(strings[7]).append(suffix).append(strings[5]).toString();
    }

    private Vector getFilesToZip(File configurationDir) {
        // listFiles returns null when the path is not a readable directory, and Arrays.asList then
        // throws NullPointerException, so serverDirectory must name an existing directory.
        File[] files = configurationDir.listFiles();
        Vector retval = new Vector();
        Vector serverFiles = new Vector(Arrays.asList(files));
        for (int i = 0; i < serverFiles.size(); i++) {
            File file = (File) serverFiles.get(i);
            String fileName = file.getName();
            // Only direct children whose names end with strings[0], strings[2] or strings[1] are
            // kept; subdirectories are not searched by this loop.
            if (fileName.endsWith(strings[0]) ||
                    fileName.endsWith(strings[2]) || fileName.endsWith(strings[1]))
                retval.add(file);
        }
        File subDirectory = new File(configurationDir, strings[3]);
        // The strings[3] subdirectory is added as a single entry without an existence check,
        // leaving its contents to ZipArchiver.
        retval.add(subDirectory);
        return retval;
    }

    /**
     * Walks domainsDir depth-first, adding every non-directory file and recursing into each
     * subdirectory, so only leaf files end up in retval.
     */
    private void addDomainFiles(Vector retval, File domainsDir) {
        File[] files = domainsDir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                addDomainFiles(retval, file);
            }
            else {
                retval.add(file);
            }

        }

    }

    /**
     * Returns the characters of text, XORing the sole character with a fixed constant when the
     * length is one; other lengths pass through unchanged.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 112;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // XORs each character in place with one of five constants chosen by index modulo 5, so
        // index 6 uses the i % 5 == 1 constant, then interns the result.
        for (int i = 0, length = chars.length; i  < length; chars[i] ^= i % 5 == 0 ? 79 : i % 5 == 1 ? 17 : i % 5 == 2 ? 49 : i % 5 == 3 ? 49 : 112, i++) ;
        return new String(chars).intern();
    }

}
