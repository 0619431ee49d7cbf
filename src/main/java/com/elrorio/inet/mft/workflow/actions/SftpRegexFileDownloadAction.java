/*
 * Downloads every remote file whose listing matches regularExpression from remoteDirectory into
 * localDirectory, with up to retryLimit extra attempts. execute reads the shared control flag once
 * at the start, and each attempt connects, applies setTransferMode and sets both the local and
 * remote directories. initFileList fetches the remote listing only on the first attempt, and later
 * attempts keep working through the same list. Files are taken from the end of the list and passed
 * to downloadFile, which on a retry tries resumeDownload first. Each attempt disconnects in a
 * finally block, and the connection is closed once at the end.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.session.RemoteFile2;
import com.elrorio.inet.session.SftpClient;
import com.elrorio.inet.session.TransferException;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class SftpRegexFileDownloadAction extends AbstractSshAction {
    private static final String DESCRIPTION;
    /**
     * The same array is returned to every caller of getPropertyDescriptors.
     */
    private static final PropertyDescriptor[] DESCRIPTORS;

    private String localDirectory;
    /**
     * Passed unchanged to the client's list call to choose the remote files, and appended to the
     * result message.
     */
    private String regularExpression;
    private String remoteDirectory;
    /**
     * Extra attempts after the first; a negative value means the while loop never runs and nothing
     * is downloaded.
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

    public void setRegularExpression(String regularExpression) {
        this.regularExpression = regularExpression;
    }

    public String getRegularExpression() {
        return regularExpression;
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
        // Read once, so later changes to the shared flag have no effect on this run.
        boolean controlFlag = AbstractRemoteAction.controlFlag;
        SftpClient sftp = this.createSftp();

        try {
            // Starts as null so that initFileList fetches the listing on the first attempt only.
            List remoteFiles = null;
            int i = 0;

            // i is advanced after the finally block, so with retryLimit 2 the attempts use i = 0,
            // 1 and 2.
            while(i <= this.retryLimit) {
                try {
                    sftp.connect();
                    this.setTransferMode(sftp);
                    sftp.setLocalDirectory(new File(this.localDirectory));
                    sftp.changeDirectory(this.remoteDirectory);

                    // The list is shared across attempts, so entries already removed are not
                    // fetched again by a later attempt.
                    for(remoteFiles = this.initFileList(sftp, remoteFiles); !remoteFiles.isEmpty(); ) {
                        // Removing from the end keeps each removal cheap and handles the files in
                        // reverse listing order.
                        RemoteFile2 remoteFile = (RemoteFile2)remoteFiles.remove(remoteFiles.size() - 1);
                        File localFile = new File(this.localDirectory + "" + remoteFile.getName4());
                        this.downloadFile(sftp, remoteFile, localFile, i);
                        // While the snapshot flag is set, at most one file is handled per attempt.
                        if (controlFlag) {
                            break;
                        }
                    }

                    // Set once the loop ends, which with the flag set can be after a single file.
                    this.resultMessage = strings[0] + this.regularExpression + strings[1];
                    return;
                } catch (Exception e) {
                    // Only a failure on the last permitted attempt is rethrown; earlier ones lead
                    // to the next attempt.
                    if (i == this.retryLimit) {
                        throw e;
                    }
                } finally {
                    sftp.disconnect();
                }

                ++i;
                // While the flag is set, execute returns after the first attempt that did not
                // succeed, without rethrowing.
                if (controlFlag) {
                    return;
                }
            }

        } finally {
            // Closes the connection once, after all attempts.
            IOTools.close(sftp.getConnection());
        }
    }

    // The remote listing is taken once and reused by later retries.
    private List initFileList(SftpClient sftpClient, List files) throws TransferException {
        // A non-null list, even an empty one, is returned as is, so an empty first listing ends
        // the run with no downloads.
        if (files == null) {
            // Collections.list copies the returned Enumeration into an ArrayList, which supports
            // the removals in execute.
            files = Collections.list(sftpClient.list(this.regularExpression));
        }

        return files;
    }

    /**
     * retry is the attempt index from execute; zero goes straight to the plain download.
     */
    private void downloadFile(SftpClient sftpClient, RemoteFile2 remoteFile, File localFile, int retry) throws TransferException {
        // On a retry, try to resume the partial transfer first.
        if (retry > 0) {
            try {
                // The local file length is the resume offset, and it is zero if the file does not
                // exist yet.
                sftpClient.resumeDownload(remoteFile.getName4(), localFile.length());
                return;
            } catch (Exception e) {
                sftpClient.download(remoteFile.getName4(), remoteFile.getName4());
                if (!AbstractRemoteAction.controlFlag) {
                    return;
                }
            }
        }

        sftpClient.download(remoteFile.getName4(), remoteFile.getName4());
    }
    private static final String[] strings;
    static {
        DESCRIPTION = decode(toChars(""));
        String[] decoded = new String[] {null, null};
        decoded[0] = decode(toChars(""));
        decoded[1] = decode(toChars(""));
        strings = decoded;
        DESCRIPTORS = new PropertyDescriptor[] {new PropertyDescriptor(decode(toChars("")), true), new PropertyDescriptor(decode(toChars("")), true, new IntegerField(22, 1, 65535, 1)), new PropertyDescriptor(decode(toChars("")), true), new PropertyDescriptor(decode(toChars("")), true, new PasswordField()), new PropertyDescriptor(decode(toChars("")), false, new FileField()), new PropertyDescriptor(decode(toChars("")), false, new PasswordField()), new PropertyDescriptor(decode(toChars("")), true), new PropertyDescriptor(decode(toChars("")), true), new PropertyDescriptor(decode(toChars("")), true, new DirectoryField()), new PropertyDescriptor(decode(toChars("")), false, new ChoiceField(new String[] {decode(toChars("")), decode(toChars("")), decode(toChars(""))})), new PropertyDescriptor(decode(toChars("")), true, new ChoiceField(new String[] {"", "", "", ""})), new PropertyDescriptor(decode(toChars("")), false, new FileField()), LOG_ACTION_DESCRIPTOR};
    }

    /**
     * Flips a single character with a fixed value; other lengths pass through unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x25;
        }
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        // The key cycles by index modulo five, so index 9 uses the default branch; chars is
        // rewritten in place.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned so that equal constants share one instance.
        return new String(chars).intern();
    }
}
