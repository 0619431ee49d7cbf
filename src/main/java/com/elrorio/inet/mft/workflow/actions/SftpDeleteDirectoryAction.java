/*
 * Deletes a remote directory over SFTP as a workflow action: execute opens a client, removes the
 * directory, sets resultMessage, and in a finally block disconnects and closes the connection.
 * With recursive set, the client removes the whole tree. Otherwise the action enters the directory
 * and deletes its plain files, then removes the directory only if no counted entries remain.
 * Labels, descriptors and message fragments are built by decodeString during class initialisation.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.session.RemoteFile2;
import com.elrorio.inet.session.SftpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.util.Enumeration;

public class SftpDeleteDirectoryAction extends AbstractSshAction {
    /**
     * Filled by the static block: entries 1 and 0 wrap the directory name in resultMessage, and
     * entry 2 is a name that isEmptyDir ignores.
     */
    private static final String[] decodedStrings = new String[3];

    private static final String DESCRIPTION = decodeString(toKeyChars(""));
    private static final PropertyDescriptor[] DESCRIPTORS;

    private String remoteDirectory;
    /**
     * Starts true, which matches the BooleanField(true) default in DESCRIPTORS.
     */
    private boolean recursive = true;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    protected void execute() throws Exception {
        SftpClient sftp = createSftp();
        try {
            sftp.connect();
            if(recursive) {
                sftp.deleteDirectory(remoteDirectory, recursive);
            } else {
                // Keeps the starting directory so it can be restored before the removal; the
                // listing below is read after switching into the target.
                String oldDir = sftp.getRemoteDirectory();
                sftp.setRemoteDirectory(remoteDirectory);
                if(!isEmptyDir(sftp.getDirListing())) {
                    deleteDirectoryContents(sftp, oldDir);
                } else {
                    sftp.setRemoteDirectory(oldDir);
                    sftp.deleteDirectory(remoteDirectory, recursive);
                }
            }

            // Reached only if no step above threw.
            resultMessage = decodedStrings[1] + remoteDirectory + decodedStrings[0];
        } finally {
            // Runs on success and failure, so the session is always ended.
            sftp.disconnect();
            IOTools.close(sftp.getConnection());
        }
    }

    /**
     * Expects the working directory to be the target already. Subdirectories are never deleted, so
     * a target that holds one is left in place.
     */
    private void deleteDirectoryContents(SftpClient sftp, String oldDir) throws Exception{
        for(Enumeration e = sftp.getDirListing(); e.hasMoreElements();) {
            RemoteFile2 remoteFile = (RemoteFile2)e.nextElement();
            if(!remoteFile.isDirectory()) {
                sftp.deleteFile(remoteFile.getName4());
            }
        }

        // Takes a new listing because the earlier enumeration is used up and predates the
        // deletions.
        if (isEmptyDir(sftp.getDirListing())) {
            // The directory is empty, delete it
            sftp.setRemoteDirectory(oldDir);
            sftp.deleteDirectory(remoteDirectory, recursive);
        }
    }

    /**
     * Reads the enumeration only until the first counted entry and returns false there; no
     * entries, or only skipped ones, give true. For example, entries "" then "a.txt" return false
     * after the second read.
     */
    private boolean isEmptyDir(Enumeration en) throws Exception {
        boolean isEmptyDir = true;
        // Entries with an empty name or the ignored name do not count
        while(en.hasMoreElements()) {
            RemoteFile2 remoteFile = (RemoteFile2) en.nextElement();
            String fileName = remoteFile.getName4();

            if(fileName.equals("") || fileName.equals(decodedStrings[2])) {
                continue;
            } else {
                isEmptyDir = false;
                break;
            }
        }

        return isEmptyDir;
    }

    static {
        {
            DESCRIPTORS = new PropertyDescriptor[]{
                    new PropertyDescriptor(decodeString(toKeyChars("")), true),
                    new PropertyDescriptor(decodeString(toKeyChars("")), true, new IntegerField(21, 1, 65535, 1)),
                    new PropertyDescriptor(decodeString(toKeyChars("")), true),
                    new PropertyDescriptor(decodeString(toKeyChars("")), true, new PasswordField()),
                    new PropertyDescriptor(decodeString(toKeyChars("")), false, new FileField()),
                    new PropertyDescriptor(decodeString(toKeyChars("")), false, new PasswordField()),
                    new PropertyDescriptor(decodeString(toKeyChars("")), true),
                    new PropertyDescriptor(decodeString(toKeyChars("")), true, new BooleanField(true)),
                    new PropertyDescriptor(decodeString(toKeyChars("")), false, new FileField()),
                    LOG_ACTION_DESCRIPTOR
            };

            String[] strings = decodedStrings;
            strings[0] = decodeString(toKeyChars(""));
            strings[1] = decodeString(toKeyChars(""));
            strings[2] = decodeString(toKeyChars(""));
        }
    }

    /**
     * Copies the string into a new array so decodeString can overwrite it; only an input of
     * exactly one character is XORed with 0x5a first.
     */
    private static char[] toKeyChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x5a;

        return chars;
    }

    // XOR-decodes an obfuscated string with a five-character key
    private static String decodeString(char[] chars) {
        // XORs each char in place with one of five keys chosen by index mod 5, e.g. index 7 → 7 %
        // 5 = 2 → the case-2 key.
        for(int i = 0, size; i < (size = chars.length); i++) {
            int j = i % 5;
            char key;
            switch (j) {
                case 0: key = 113; break;
                case 1: key = 43; break;
                case 2: key = 5; break;
                case 3: key = 125; break;
                default: key = 90; break;
            }

            chars[i] ^= key;
        }

        // intern lets equal results share one pooled String.
        return new String(chars).intern();
    }
}
