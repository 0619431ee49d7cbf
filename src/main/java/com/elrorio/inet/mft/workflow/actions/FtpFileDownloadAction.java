/*
 * Downloads one remote file to a local path over FTP as a workflow action, with retries, resume
 * and optional checksum verification. execute() loops over attempts. Each attempt connects, sets
 * the transfer mode, points the channel at the local file's parent directory, downloads through
 * downloadFile and verifies through checkIntegrity. Each attempt disconnects in its own finally,
 * while the underlying connection is closed once after the loop. downloadFile receives the attempt
 * number, so later attempts try to resume from the partial local file.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.CommandChannel;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class FtpFileDownloadAction extends AbstractFtpAction {
    private static final String DESCRIPTION = decodeString(stringToChars(""));
    /**
     * Entries 0 and 1 wrap remoteFile in the success message; entry 2 is the feature name that
     * checkIntegrity asks the server about.
     */
    private static final String[] strings = new String[]{
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars(""))
    };
    /**
     * getPropertyDescriptors() returns the entries in this order, with LOG_ACTION_DESCRIPTOR last.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
        new PropertyDescriptor(decodeString(stringToChars("")), true),
        new PropertyDescriptor(decodeString(stringToChars("")), true, new IntegerField(21, 1, 65535, 1)),
        new PropertyDescriptor(decodeString(stringToChars("")), true),
        new PropertyDescriptor(decodeString(stringToChars("")), true, new PasswordField()),
        new PropertyDescriptor(decodeString(stringToChars("")), true),
        new PropertyDescriptor(decodeString(stringToChars("")), true, new FileField()),
        new PropertyDescriptor(decodeString(stringToChars("")), false, new ChoiceField(new String[]{decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars(""))})),
        new PropertyDescriptor(decodeString(stringToChars("")), true, new BooleanField(false)),
        new PropertyDescriptor(decodeString(stringToChars("")), true, new ChoiceField(new String[]{"", "", "", ""})),
        new PropertyDescriptor(decodeString(stringToChars("")), false, new FileField()),
        LOG_ACTION_DESCRIPTOR
    };

    public boolean getPerformChecksum() {
        return performChecksum;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    public String getRemoteFile() {
        return remoteFile;
    }

    public void setRemoteFile(String remoteFile) {
        this.remoteFile = remoteFile;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    protected void execute() throws Exception {
        CommandChannel ftp = createFtp();
        try {
            // Attempts count from 0, so retryLimit 2 allows attempts 0, 1 and 2. Failures at 0 and
            // 1 are swallowed and retried, and a failure at 2 is rethrown. A negative retryLimit
            // breaks before the first attempt, so nothing downloads and resultMessage stays unset.
            int tries = 0;
            do {
                if (tries > retryLimit) break;
                try {
                    ftp.connect();
                    setTransferMode(ftp);
                    // Its parent becomes the channel's local directory, and its name is the local
                    // target in downloadFile. getParentFile() returns null for a bare file name,
                    // and setLocalDirectory receives that null as is.
                    File temp = new File(localFile);
                    ftp.setLocalDirectory(temp.getParentFile());
                    downloadFile(ftp, temp, tries);
                    checkIntegrity(ftp, temp);
                    resultMessage = (new StringBuffer(strings[0])).append(remoteFile).append(strings[1]).toString();
                    // Leaves the loop on success, so no further attempt runs.
                    break;
                } catch (Exception e) {
                    // Exceptions from attempts below retryLimit are dropped, and the loop moves on
                    // to the next attempt.
                    if (tries == retryLimit) throw e;
                } finally {
                    // Disconnects after every attempt, so the next attempt calls connect() again
                    // on the same channel.
                    ftp.disconnect();
                }
                tries++;
            }
            while (!AbstractRemoteAction.controlFlowFlag);
        } finally {
            // Closes the connection once, after all attempts and even if the last one threw.
            IOTools.close(ftp.getConnection());
        }
    }

    // On a retry, try to resume from the current local length before downloading in full.
    private void downloadFile(CommandChannel ftp, File file, int attempt) throws FtpException {
        // file.length() is the resume offset: for a 4096-byte local file the transfer restarts at
        // byte 4096, and a missing file gives 0.
        if (attempt > 0) {
            try {
                ftp.resumeDownload(remoteFile, file.length());
                return;
            } catch (Exception e) {
                // If resuming fails, the whole file is downloaded. When controlFlowFlag is true,
                // control then falls through and downloads it once more below.
                ftp.download(file.getName(), remoteFile);
                if (!AbstractRemoteAction.controlFlowFlag) return;
            }
        }
        // Attempt 0 always takes this full download.
        ftp.download(file.getName(), remoteFile);
    }

    private void checkIntegrity(CommandChannel ftp, File file) throws FtpException {
        // Verification needs both the performChecksum flag and server support for the feature
        // named by strings[2]. Otherwise the file is accepted unchecked and nothing is thrown.
        if (performChecksum && ftp.isFeatureSupported(strings[2])) {
            ftp.verifyChecksum(file, remoteFile);
        }
    }

    // Single-character literals get an extra XOR on their only character.
    private static char[] stringToChars(String value) {
        // A single-char literal gets 96 here and 114 at index 0 in decodeString, a net XOR of 96 ^
        // 114 = 18.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 96);
        }
        return chars;
    }

    // XOR-decodes an obfuscated literal with a five-byte repeating key.
    private static String decodeString(char[] chars) {
        // The key is chosen by index modulo 5: index 1 uses 34, and index 8 (8 % 5 = 3) uses 90.
        // The array is rewritten in place and the result interned.
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char) (chars[i] ^ switch (i % 5) {
                case 0 -> 114;
                case 1 -> 34;
                case 2 -> 6;
                case 3 -> 90;
                default -> 96;
            });
        }
        return new String(chars).intern();
    }

    /**
     * These fields hold null, false and 0 until the setters run. The default retryLimit of 0
     * allows exactly one attempt.
     */
    private String localFile;
    private boolean performChecksum;
    private int retryLimit;
    private String remoteFile;
}
