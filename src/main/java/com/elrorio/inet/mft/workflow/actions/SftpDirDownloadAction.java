/*
 * Downloads a remote directory over SFTP into a local directory as a workflow action. execute
 * connects and applies the transfer mode set through the base class. It then points the client's
 * local directory at localDirectory and asks it to fetch remoteDirectory, passing retryLimit
 * along. resultMessage names the remote directory. The session is always disconnected and closed
 * in a finally block.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.session.SftpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class SftpDirDownloadAction extends AbstractSshAction {
    /**
     * Two fragments set in the static block; 1 and 0 surround remoteDirectory in resultMessage.
     */
    private static final String[] decodedStrings = new String[2];

    private static final String DESCRIPTION = decodeString(toKeyChars(""));
    private static final PropertyDescriptor[] DESCRIPTORS;


    private String localDirectory;
    private String remoteDirectory;
    /**
     * An int field, so it is 0 until a setter call changes it; the value goes to downloadDirectory
     * unchanged.
     */
    private int retryLimit;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setLocalDirectory(String localDirectory) {
        this.localDirectory = localDirectory;
    }

    public String getLocalDirectory() {
        return localDirectory;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    protected void execute() throws Exception {
        SftpClient sftp = createSftp();
        try {
            sftp.connect();
            // Applied before any transfer so the download uses the chosen mode.
            setTransferMode(sftp);
            // The local target must be set before downloadDirectory, which writes into it; a null
            // localDirectory makes new File throw a NullPointerException.
            sftp.setLocalDirectory(new File(localDirectory));
            sftp.downloadDirectory(remoteDirectory, retryLimit);
            resultMessage = decodedStrings[1] + remoteDirectory + decodedStrings[0];
        } finally {
            // Executes whether or not the download throws.
            sftp.disconnect();
            IOTools.close(sftp.getConnection());
        }
    }

    static {
        {
            // Twelve entries in the order getPropertyDescriptors returns them, including two
            // ChoiceField lists and the shared LOG_ACTION_DESCRIPTOR at the end.
            DESCRIPTORS = new PropertyDescriptor[]{
                    new PropertyDescriptor(decodeString(toKeyChars("")), true),
                    new PropertyDescriptor(decodeString(toKeyChars("")), true, new IntegerField(22, 1, 65535, 1)),
                    new PropertyDescriptor(decodeString(toKeyChars("")), true),
                    new PropertyDescriptor(decodeString(toKeyChars("")), true, new PasswordField()),
                    new PropertyDescriptor(decodeString(toKeyChars("")), false, new FileField()),
                    new PropertyDescriptor(decodeString(toKeyChars("")), false, new PasswordField()),
                    new PropertyDescriptor(decodeString(toKeyChars("")), true, new DirectoryField()),
                    new PropertyDescriptor(decodeString(toKeyChars("")), true),
                    new PropertyDescriptor(decodeString(toKeyChars("")), false, new ChoiceField(new String[] {
                            decodeString(toKeyChars("")),
                            decodeString(toKeyChars("")),
                            decodeString(toKeyChars("")),
                    })),
                    new PropertyDescriptor(decodeString(toKeyChars("")), true, new ChoiceField(new String[] {
                            "",
                            "",
                            "",
                            "",
                    })),
                    new PropertyDescriptor(decodeString(toKeyChars("")), false, new FileField()),
                    LOG_ACTION_DESCRIPTOR
            };

            String[] strings = decodedStrings;
            strings[0] = decodeString(toKeyChars(""));
            strings[1] = decodeString(toKeyChars(""));
        }
    }

    /**
     * Gives decodeString its own copy to change; only a single-character input is first XORed with
     * 0x5a.
     */
    private static char[] toKeyChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x5a;

        return chars;
    }

    // XOR-decodes an obfuscated string with a five-character key
    private static String decodeString(char[] chars) {
        // XORs each char in place with one of five keys picked by index mod 5; for example, index
        // 4 uses the default key and index 5 wraps back to case 0.
        for(int i = 0, size; i < (size = chars.length); i++) {
            int j = i % 5;
            char key;
            switch (j) {
                case 0: key = 45; break;
                case 1: key = 6; break;
                case 2: key = 100; break;
                case 3: key = 118; break;
                default: key = 90; break;
            }

            chars[i] ^= key;
        }

        // intern returns the pooled copy of the result.
        return new String(chars).intern();
    }
}
