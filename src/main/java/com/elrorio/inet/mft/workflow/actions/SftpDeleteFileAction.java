/*
 * Deletes one remote file, or every file matching a pattern, over SFTP as a workflow action.
 * execute connects and optionally changes into remoteDirectory. Depending on regularExpression, it
 * then calls deleteFile or deleteMatchingFiles and builds resultMessage from a pair of decoded
 * fragments around fileName. The session is disconnected and its connection closed in a finally
 * block, whether or not the delete succeeds.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.session.SftpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

public class SftpDeleteFileAction extends AbstractSshAction {
    /**
     * Holds four fragments: 0 and 1 frame the single-file message, 3 and 2 frame the pattern
     * message.
     */
    private static final String[] decodedStrings = new String[4];

    private static final String DESCRIPTION = decodeString(toKeyChars(""));
    private static final PropertyDescriptor[] DESCRIPTORS;

    private String fileName;
    /**
     * Starts false, matching the BooleanField(false) default in DESCRIPTORS.
     */
    private boolean regularExpression = false;

    private String remoteDirectory;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setRegularExpression(boolean regularExpression) {
        this.regularExpression = regularExpression;
    }

    public boolean isRegularExpression() {
        return regularExpression;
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
            // A blank or missing remoteDirectory skips the change, so fileName is resolved in the
            // session's starting directory.
            if(StringTools.isValidString(remoteDirectory)) {
                sftp.setRemoteDirectory(remoteDirectory);
            }
            if(regularExpression) {
                // fileName is passed as the pattern here, not as a literal name.
                sftp.deleteMatchingFiles(fileName);
                resultMessage = decodedStrings[3] + fileName + decodedStrings[2];
            } else {
                sftp.deleteFile(fileName);
                // Built only after deleteFile returns without throwing.
                resultMessage = decodedStrings[0] + fileName + decodedStrings[1];
            }
        } finally {
            // Runs even if a delete throws, so the connection is not left open.
            sftp.disconnect();
            IOTools.close(sftp.getConnection());
        }
    }

    static {
        {
            // Exposed in this order by getPropertyDescriptors; the shared LOG_ACTION_DESCRIPTOR is
            // last.
            DESCRIPTORS = new PropertyDescriptor[]{
                    new PropertyDescriptor(decodeString(toKeyChars("")), true),
                    new PropertyDescriptor(decodeString(toKeyChars("")), true, new IntegerField(21, 1, 65535, 1)),
                    new PropertyDescriptor(decodeString(toKeyChars("")), true),
                    new PropertyDescriptor(decodeString(toKeyChars("")), true, new PasswordField()),
                    new PropertyDescriptor(decodeString(toKeyChars("")), false, new FileField()),
                    new PropertyDescriptor(decodeString(toKeyChars("")), false, new PasswordField()),
                    new PropertyDescriptor(decodeString(toKeyChars("")), true),
                    new PropertyDescriptor(decodeString(toKeyChars("")), false),
                    new PropertyDescriptor(decodeString(toKeyChars("")), true, new BooleanField(false)),
                    new PropertyDescriptor(decodeString(toKeyChars("")), false, new FileField()),
                    LOG_ACTION_DESCRIPTOR
            };

            String[] strings = decodedStrings;
            strings[0] = decodeString(toKeyChars(""));
            strings[1] = decodeString(toKeyChars(""));
            strings[2] = decodeString(toKeyChars(""));
            strings[3] = decodeString(toKeyChars(""));
        }
    }

    /**
     * Returns a fresh copy so the literal is untouched; a one-character input is first XORed with
     * 0x3a, and any other length is unchanged.
     */
    private static char[] toKeyChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x3a;

        return chars;
    }

    // XOR-decodes an obfuscated string with a five-character key
    private static String decodeString(char[] chars) {
        // Each char is XORed in place with the key for its index mod 5; index 6 gives 6 % 5 = 1,
        // so the case-1 key. Applying the same pass twice restores the input.
        for(int i = 0, size; i < (size = chars.length); i++) {
            int j = i % 5;
            char key;
            switch (j) {
                case 0: key = 71; break;
                case 1: key = 47; break;
                case 2: key = 75; break;
                case 3: key = 114; break;
                default: key = 58; break;
            }

            chars[i] ^= key;
        }

        return new String(chars).intern();
    }
}
