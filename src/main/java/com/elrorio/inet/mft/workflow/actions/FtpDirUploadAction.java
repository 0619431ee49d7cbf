/*
 * Uploads a local directory tree to an FTP server as a workflow action. execute() connects through
 * createFtp(), changes to remoteDirectory and applies the inherited transfer mode. It then passes
 * the local directory, retry limit and checksum flag to uploadDirectory. A success message naming
 * the local directory is stored in resultMessage. A finally block disconnects and closes the
 * connection whether or not the upload throws.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.CommandChannel;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class FtpDirUploadAction extends AbstractFtpAction {
    private String localDirectory;
    private String remoteDirectory;
    /**
     * Forwarded unchanged to uploadDirectory; no checksum logic runs in this class.
     */
    private boolean performChecksum;
    /**
     * Not validated here; passed as is to uploadDirectory.
     */
    private int retryLimit;
    private static final String DESCRIPTION = decodeString(stringToChars(""));
    /**
     * Index 0 is the prefix and index 1 the suffix around localDirectory, the reverse of the
     * download action's order.
     */
    private static final String[] strings = new String[]{
        decodeString(stringToChars("")),
        decodeString(stringToChars(""))
    };
    /**
     * getPropertyDescriptors() returns the entries in this order, with LOG_ACTION_DESCRIPTOR
     * appended last.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
        new PropertyDescriptor(decodeString(stringToChars("")), true),
        new PropertyDescriptor(decodeString(stringToChars("")), true, new IntegerField(21, 1, 65535, 1)),
        new PropertyDescriptor(decodeString(stringToChars("")), true),
        new PropertyDescriptor(decodeString(stringToChars("")), true, new PasswordField()),
        new PropertyDescriptor(decodeString(stringToChars("")), true, new DirectoryField()),
        new PropertyDescriptor(decodeString(stringToChars("")), true),
        new PropertyDescriptor(decodeString(stringToChars("")), false, new ChoiceField(new String[]{decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars(""))})),
        new PropertyDescriptor(decodeString(stringToChars("")), true, new BooleanField(false)),
        new PropertyDescriptor(decodeString(stringToChars("")), true, new ChoiceField(new String[]{"", "", "", ""})),
        new PropertyDescriptor(decodeString(stringToChars("")), false, new FileField()),
        LOG_ACTION_DESCRIPTOR
    };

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

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    public boolean getPerformChecksum() {
        return performChecksum;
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
        CommandChannel ftp = createFtp();
        try {
            ftp.connect();
            // Unlike the delete action, this call has no guard, so remoteDirectory reaches
            // changeDirectory as is, even when null or empty. It runs before uploadDirectory.
            ftp.changeDirectory(remoteDirectory);
            setTransferMode(ftp);
            // new File(localDirectory) throws NullPointerException when the field is unset. This
            // happens after connect, so the finally block still disconnects.
            ftp.uploadDirectory(new File(localDirectory), retryLimit, performChecksum);
            // Set only when uploadDirectory returns without throwing.
            resultMessage = (new StringBuffer(strings[0])).append(localDirectory).append(strings[1]).toString();
        } finally {
            // Disconnect runs first, then the connection is closed, on both the success and the
            // failure path.
            ftp.disconnect();
            IOTools.close(ftp.getConnection());
        }
    }

    // Single-character literals get an extra XOR on their only character.
    private static char[] stringToChars(String value) {
        // A single-char literal gets 96 here and 38 at index 0 in decodeString, a net XOR of 96 ^
        // 38 = 70.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 96);
        }
        return chars;
    }

    // XOR-decodes an obfuscated literal with a five-byte repeating key.
    private static String decodeString(char[] chars) {
        // The key depends on the index modulo 5: index 2 uses 41, and index 5 (5 % 5 = 0) uses 38.
        // The array is modified in place and the string interned.
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char) (chars[i] ^ switch (i % 5) {
                case 0 -> 38;
                case 1 -> 86;
                case 2 -> 41;
                case 3 -> 61;
                default -> 96;
            });
        }
        return new String(chars).intern();
    }
}
