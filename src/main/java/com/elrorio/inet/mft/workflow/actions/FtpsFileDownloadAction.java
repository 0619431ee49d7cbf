/*
 * Downloads one remote file over an FTPS client to a configured local path, repeating the whole
 * connect, transfer and verify sequence on failure. execute builds one client from the base class
 * and reuses it for every attempt. Each attempt logs in, sets the transfer mode and points the
 * client's local directory at the target's parent, then calls downloadFile and checkIntegrity.
 * Attempts after the first try to resume from the local file's current length. The session is
 * closed after each attempt, and the client's debug stream once at the end.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.client.FtpClient;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class FtpsFileDownloadAction extends AbstractFtpsAction {
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private String remoteFile;
    private String localFile;
    private boolean performChecksum;
    /**
     * Count of extra attempts after the first: execute makes retryLimit + 1 attempts, and a
     * negative value makes none.
     */
    private int retryLimit;
    /**
     * Filled once by the static block: index 0 is the name checkIntegrity probes with fileExists,
     * and indexes 2 and 1 wrap the remote path in the success message.
     */
    private static final String[] decodedStrings;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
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

    public boolean getPerformChecksum() {
        return performChecksum;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    protected void execute() throws Exception {
        FtpClient ftps = createFtps();
        try {
            // With retryLimit 2 the loop runs i = 0, 1 and 2; an exception at 0 or 1 moves on to
            // the next attempt, and one at 2 is rethrown. If retryLimit is negative the body never
            // runs and resultMessage stays unset.
            for (int i = 0; i <= retryLimit; ++i) {
                try {
                    ftps.connectAndLogin();
                    setTransferMode(ftps);
                    File local = new File(localFile);
                    // Only the parent directory goes to the client, and the bare name goes to
                    // downloadToDir below; for a path with no directory part, getParentFile
                    // returns null.
                    ftps.setLocalDir(local.getParentFile());
                    downloadFile(ftps, local, i);
                    // Verification is inside the try, so a failed check ends the attempt and is
                    // retried like a transfer error.
                    checkIntegrity(ftps, local);
                    // Set only after both transfer and verification succeed; the break skips the
                    // remaining attempts, and the finally block still closes the session.
                    resultMessage = decodedStrings[2] + remoteFile + decodedStrings[1];
                    break;
                } catch (Exception e) {
                    if (i == retryLimit) {
                        throw e;
                    } else continue;
                } finally {
                    // Runs on success, failure and break alike, so every attempt starts again from
                    // connectAndLogin.
                    ftps.closeSession();
                }
            }
        } finally {
            // Closed once, after the loop, because all attempts share the same client and stream.
            IOTools.close(ftps.getDebugStream());
        }
    }

    // On a retry, try to resume the partial download before starting over.
    private void downloadFile(FtpClient ftps, File local, int attempt) throws FtpException {
        // The resume offset is the local file's length, so a file that reached 4096 bytes resumes
        // at 4096, and a missing file gives 0. If the resume call throws, the whole file is
        // fetched again.
        if (attempt > 0)
            try {
                ftps.resumeDownloadSame(remoteFile, local.length());
            } catch (Exception e) {
                ftps.downloadToDir(local.getName(), remoteFile);
            }
        else
            ftps.downloadToDir(local.getName(), remoteFile);
    }

    private void checkIntegrity(FtpClient ftps, File local) throws FtpException {
        // Verifies only when enabled and the server reports the name in decodedStrings[0];
        // otherwise the download is accepted without a check.
        if (performChecksum && ftps.fileExists(decodedStrings[0])) {
            // A mismatch throws with the remote path as its message, which execute handles like
            // any other failed attempt.
            if (!ftps.verifyFile(local, remoteFile)) throw new FtpException(remoteFile);
        }
    }

    static {
        // Runs once at class load; execute and checkIntegrity index decodedStrings 0 to 2, so the
        // array needs three entries.
        String[] strings = new String[3];
        DESCRIPTION = decodeString(encodeChars(""));
        strings[0] = decodeString(encodeChars(""));
        strings[1] = decodeString(encodeChars(""));
        strings[2] = decodeString(encodeChars(""));
        decodedStrings = strings;
        // Returned by getPropertyDescriptors; the second entry uses an IntegerField built from 21,
        // 1, 65535 and 1, and the table ends with the base class's LOG_ACTION_DESCRIPTOR.
        DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(decodeString(encodeChars("")), true), new PropertyDescriptor(decodeString(encodeChars("")),
                true, new IntegerField(21, 1, 65535, 1)), new PropertyDescriptor(decodeString(encodeChars("")), true), new PropertyDescriptor(decodeString(encodeChars("")),
                true, new PasswordField()), new PropertyDescriptor(decodeString(encodeChars("")), true), new PropertyDescriptor(decodeString(encodeChars("")), true,
                new FileField()), new PropertyDescriptor(decodeString(encodeChars("")), true, new ChoiceField(new String[]{decodeString(encodeChars("")), decodeString(encodeChars("")),
                decodeString(encodeChars(""))})), new
                PropertyDescriptor(decodeString(encodeChars("")), false, new ChoiceField(new String[]{decodeString(encodeChars("")), decodeString(encodeChars("")),
                decodeString(encodeChars(""))})), new PropertyDescriptor(decodeString(encodeChars("")), true, new BooleanField(false)),
                new PropertyDescriptor(decodeString(encodeChars("")), true, new ChoiceField(new String[]{"", "", "", ""})), new
                PropertyDescriptor(decodeString(encodeChars("")), false, new FileField()), LOG_ACTION_DESCRIPTOR};
    }

    /**
     * Only a one-character input is altered, by XOR with 84; empty or longer input comes back as
     * its plain char array.
     */
    private static char[] encodeChars(String string) {
        char[] cStr = string.toCharArray();
        if(cStr.length == 1) {
            cStr[0] = (char) (cStr[0] ^ 84);
        }
        return cStr;
    }

    // XORs each character with a key that cycles over five values.
    private static String decodeString(char[] eStr) {
        char dStr[] = eStr;
        for(int i = 0, len = dStr.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    dStr[i] = (char) (dStr[i] ^ 14);
                    break;
                case 1:
                    dStr[i] = (char) (dStr[i] ^ 118);
                    break;
                case 2:
                    dStr[i] = (char) (dStr[i] ^ 62);
                    break;
                case 3:
                    dStr[i] = (char) (dStr[i] ^ 30);
                    break;
                default:
                    dStr[i] = (char) (dStr[i] ^ 84);
                    break;
            }
        }
        // The input array is changed in place, and intern() returns the pooled String, so equal
        // results share one instance.
        return new String(dStr).intern();
    }
}
