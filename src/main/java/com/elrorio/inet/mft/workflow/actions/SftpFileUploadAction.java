/*
 * Uploads one local file to a remote directory over SFTP, repeating the whole connect-and-transfer
 * attempt up to retryLimit extra times. execute gets a client from createSftp. Each attempt
 * connects, applies setTransferMode, changes to remoteDirectory and calls uploadFile. On a retry,
 * uploadFile first tries an upload to the name returned by resolveRemoteName. Every attempt
 * disconnects in a finally block, and the connection is closed once when execute leaves. The
 * static block fills the description, the message parts and the descriptor array through toChars
 * and decode.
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

public class SftpFileUploadAction extends AbstractSshAction {
    private static final String DESCRIPTION;
    /**
     * getPropertyDescriptors hands out this shared array itself, not a copy.
     */
    private static final PropertyDescriptor[] DESCRIPTORS;

    private String localFile;
    private String remoteDirectory;
    /**
     * Attempts beyond the first: at most retryLimit + 1 attempts run, and a negative value runs
     * none and sets no result message.
     */
    private int retryLimit;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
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
            // The same File object is reused by every attempt; only its name is passed to
            // resolveRemoteName.
            File file = new File(localFile);

            // With retryLimit 1, a failure at i = 0 is swallowed and retried, and a failure at i =
            // 1 equals the limit and is rethrown.
            for (int i = 0; i <= retryLimit; ++i) {
                try {
                    sftp.connect();

                    setTransferMode(sftp);
                    // Repeated on every attempt because each attempt opens a new connection.
                    sftp.changeDirectory(remoteDirectory);
                    uploadFile(sftp, file, i);

                    // Set only after uploadFile returns normally.
                    resultMessage = strings[0] + localFile + strings[1];
                    return;
                } catch (Exception e) {
                    if (i == retryLimit) {
                        throw e;
                    }
                } finally {
                    // Disconnects after each attempt, whether it succeeded or not.
                    sftp.disconnect();
                }

                // Reached only after a failed attempt; while the shared flag is set, the loop
                // stops and the last failure is not rethrown.
                if (AbstractRemoteAction.controlFlag) {
                    break;
                }
            }
        } finally {
            // Closes the underlying connection exactly once, even when an exception leaves the
            // loop.
            IOTools.close(sftp.getConnection());
        }
    }

    /**
     * i is the attempt index from execute; zero goes straight to the plain upload.
     */
    private void uploadFile(SftpClient sftp, File file, int i) throws TransferException {
        // On a retry, try to resume the partial transfer first.
        if (i > 0) {
            try {
                // The two-argument form targets the name resolved on the remote side for this
                // file.
                sftp.upload(file, sftp.resolveRemoteName(file.getName()));
                return;
            } catch (Exception e) {
                sftp.upload(file);
                if (!AbstractRemoteAction.controlFlag) {
                    return;
                }
            }
        }

        sftp.upload(file);
    }
    private static final String[] strings;
    static {
        DESCRIPTION = decode(toChars(""));
        String[] decoded = new String[] {null, null};
        decoded[0] = decode(toChars(""));
        decoded[1] = decode(toChars(""));
        strings = decoded;
        DESCRIPTORS = new PropertyDescriptor[] {new PropertyDescriptor(decode(toChars("")), true), new PropertyDescriptor(decode(toChars("")), true, new IntegerField(22, 1, 65535, 1)), new PropertyDescriptor(decode(toChars("")), true), new PropertyDescriptor(decode(toChars("")), true, new PasswordField()), new PropertyDescriptor(decode(toChars("")), false, new FileField()), new PropertyDescriptor(decode(toChars("")), false, new PasswordField()), new PropertyDescriptor(decode(toChars("")), true, new FileField()), new PropertyDescriptor(decode(toChars("")), true), new PropertyDescriptor(decode(toChars("")), false, new ChoiceField(new String[] {decode(toChars("")), decode(toChars("")), decode(toChars(""))})), new PropertyDescriptor(decode(toChars("")), true, new ChoiceField(new String[] {"", "", "", ""})), new PropertyDescriptor(decode(toChars("")), false, new FileField()), LOG_ACTION_DESCRIPTOR};
    }

    /**
     * Only a one-character array is changed, by a fixed XOR, before decode runs.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1a;
        }
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        // The key for each position is picked by i % 5, so index 6 uses the case 1 value; chars is
        // overwritten in place.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned so that equal constants share one instance.
        return new String(chars).intern();
    }
}
