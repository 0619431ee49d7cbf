/*
 * Downloads one remote file over SFTP, repeating the whole connect-and-transfer attempt up to
 * retryLimit extra times. execute gets a client from createSftp. Each attempt connects, applies
 * setTransferMode, sets the client's local directory to the parent of localFile and calls
 * downloadFile, which on a retry first tries to resume from the current local file length. Each
 * attempt disconnects in its own finally block, and the underlying connection is closed once after
 * the loop. The static block builds the description, the message parts and the property
 * descriptors through toChars and decode before any instance is used.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.session.SftpClient;
import com.elrorio.inet.session.TransferException;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class SftpFileDownloadAction extends AbstractSshAction {
    private static final String DESCRIPTION;
    /**
     * getPropertyDescriptors returns this same array to every caller, so changing its elements
     * would affect all instances.
     */
    private static final PropertyDescriptor[] DESCRIPTORS;

    private String remoteFile;
    private String localFile;
    /**
     * Counts attempts after the first: execute makes at most retryLimit + 1 attempts, and a
     * negative value makes none, leaves resultMessage unset and only closes the connection.
     */
    private int retryLimit;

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

    public int getRetryLimit() {
        return retryLimit;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    protected void execute() throws Exception {
        SftpClient sftp = createSftp();
        try {
            // Only the parent directory and the name of this path reach the client; the file's
            // length is read later as the resume offset.
            File file = new File(localFile);

            // With retryLimit 2 the attempts run for i = 0, 1 and 2; a failure at i = 2 is
            // rethrown, and earlier failures are dropped before the next attempt.
            for (int i = 0; i <= retryLimit; ++i) {
                try {
                    sftp.connect();
                    setTransferMode(sftp);
                    sftp.setLocalDirectory(file.getParentFile());
                    downloadFile(sftp, file, i);

                    // Reached only after downloadFile returns without throwing, so a failed run
                    // never sets this message.
                    resultMessage = strings[1] + remoteFile + strings[0];
                    return;
                } catch (Exception e) {
                    if (i >= retryLimit) {
                        throw e;
                    }
                } finally {
                    // Runs after every attempt, including the one that returns, so each retry
                    // starts with a fresh connect call.
                    sftp.disconnect();
                }

                // Checked only after an attempt that did not succeed; while the shared flag is
                // set, no further attempts are made and execute returns without an exception.
                if (AbstractRemoteAction.controlFlag) {
                    break;
                }
            }
        } finally {
            // Runs once whatever the outcome, after the per-attempt disconnects.
            IOTools.close(sftp.getConnection());
        }
    }

    /**
     * i is the attempt index from execute; zero leads straight to a plain download.
     */
    private void downloadFile(SftpClient sftp, File file, int i) throws TransferException {
        // On a retry, try to resume the partial transfer first.
        if (i > 0) {
            try {
                // File.length() returns zero when the local file does not exist yet, so the resume
                // then starts at offset zero.
                sftp.resumeDownload(remoteFile, file.length());
                return;
            } catch (Exception e) {
                sftp.download(file.getName(), remoteFile);
                if (!AbstractRemoteAction.controlFlag) {
                    return;
                }
            }
        }

        sftp.download(file.getName(), remoteFile);
    }
    private static final String[] strings;
    static {
        DESCRIPTION = decode(toChars(""));
        String[] decoded = new String[] {null, null};
        decoded[0] = decode(toChars(""));
        decoded[1] = decode(toChars(""));
        strings = decoded;
        DESCRIPTORS = new PropertyDescriptor[] {new PropertyDescriptor(decode(toChars("")), true), new PropertyDescriptor(decode(toChars("")), true, new IntegerField(22, 1, 65535, 1)), new PropertyDescriptor(decode(toChars("")), true), new PropertyDescriptor(decode(toChars("")), true, new PasswordField()), new PropertyDescriptor(decode(toChars("")), false, new FileField()), new PropertyDescriptor(decode(toChars("")), false, new PasswordField()), new PropertyDescriptor(decode(toChars("")), true), new PropertyDescriptor(decode(toChars("")), true, new FileField()), new PropertyDescriptor(decode(toChars("")), false, new ChoiceField(new String[] {decode(toChars("")), decode(toChars("")), decode(toChars(""))})), new PropertyDescriptor(decode(toChars("")), true, new ChoiceField(new String[] {"", "", "", ""})), new PropertyDescriptor(decode(toChars("")), false, new FileField()), LOG_ACTION_DESCRIPTOR};
    }

    /**
     * Changes only a one-character input, by XOR with a fixed value; empty and longer strings go
     * to decode unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x55;
        }
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        // The key is chosen by position modulo five, so index 7 uses the case 2 value; the array
        // is changed in place.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }
}
