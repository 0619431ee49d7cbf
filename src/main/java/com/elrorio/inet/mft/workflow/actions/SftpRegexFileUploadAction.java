/*
 * Uploads every file in localDirectory whose name passes a regex filter into remoteDirectory over
 * SFTP, with up to retryLimit extra attempts. listFiles builds the list of local files once,
 * before the first connect, and all attempts share that list. Each attempt connects, applies
 * setTransferMode, changes to remoteDirectory and takes files from the end of the list for
 * uploadFile, which on a retry tries the two-argument upload to a resolved remote name first. Each
 * attempt disconnects in a finally block, and the connection is closed once when execute leaves
 * the try block.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.session.SftpClient;
import com.elrorio.inet.session.TransferException;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SftpRegexFileUploadAction extends AbstractSshAction {
    private static final String DESCRIPTION;
    /**
     * Shared across all instances; getPropertyDescriptors returns this array itself.
     */
    private static final PropertyDescriptor[] DESCRIPTORS;

    private String localDirectory;
    private String regularExpression;
    private String remoteDirectory;
    /**
     * Attempts after the first; a negative value runs no attempt and leaves resultMessage unset.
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
        // A snapshot of the shared flag, so later changes do not affect this run.
        boolean controlFlag = AbstractRemoteAction.controlFlag;
        SftpClient sftp = createSftp();
        // Runs before the try block, so a failure while listing propagates before any connect and
        // before the closing finally.
        List localFiles = listFiles();

        try {
            for (int i = 0; i <= retryLimit; ++i) {
                try {
                    sftp.connect();
                    setTransferMode(sftp);

                    sftp.changeDirectory(remoteDirectory);
                    // Files removed by an earlier attempt stay removed, so a retry works only on
                    // what remains.
                    while (!localFiles.isEmpty()) {
                        File localFile = (File) localFiles.remove(localFiles.size() - 1);
                        uploadFile(sftp, localFile, i);
                        // While the snapshot flag is set, each attempt uploads at most one file.
                        if (controlFlag) {
                            break;
                        }
                    }
                    resultMessage = strings[1] + regularExpression + strings[0];
                    return;
                } catch (Exception e) {
                    // With retryLimit 0 the first failure is rethrown at once, because i = 0
                    // already reaches the limit.
                    if (i >= retryLimit) {
                        throw e;
                    }
                } finally {
                    sftp.disconnect();
                }

                // Reached only after a failed attempt; while the flag is set, execute returns
                // without rethrowing.
                if (controlFlag) {
                    return;
                }
            }
        } finally {
            // Closes the connection once, after the per-attempt disconnects.
            IOTools.close(sftp.getConnection());
        }
    }

    /**
     * createRegex turns regularExpression into the filter's pattern before the directory is
     * scanned.
     */
    private List listFiles() throws Exception {
        FileTools.FileRegexpFilter filter = new FileTools.FileRegexpFilter(createRegex(regularExpression));
        File dir = new File(localDirectory);
        // File.listFiles returns null when the path is not a readable directory, and Arrays.asList
        // then throws a NullPointerException.
        File[] files = dir.listFiles(filter);

        // The ArrayList copy allows the removals in execute, which the fixed-size Arrays.asList
        // view would reject.
        return new ArrayList(Arrays.asList(files));
    }

    /**
     * i is the attempt index from execute; zero goes straight to the one-argument upload.
     */
    private void uploadFile(SftpClient sftp, File localFile, int i) throws TransferException {
        // On a retry, try to resume the partial transfer first.
        if (i > 0) {
            try {
                sftp.upload(localFile, sftp.resolveRemoteName(localFile.getName()));
                return;
            } catch (Exception e) {
                sftp.upload(localFile);
                if (!AbstractRemoteAction.controlFlag) {
                    return;
                }
            }
        }

        sftp.upload(localFile);
    }
    private static final String[] strings;
    static {
        DESCRIPTION = decode(toChars(""));
        String[] decoded = new String[] {null, null};
        decoded[0] = decode(toChars(""));
        decoded[1] = decode(toChars(""));
        strings = decoded;
        DESCRIPTORS = new PropertyDescriptor[] {new PropertyDescriptor(decode(toChars("")), true), new PropertyDescriptor(decode(toChars("")), true, new IntegerField(22, 1, 65535, 1)), new PropertyDescriptor(decode(toChars("")), true), new PropertyDescriptor(decode(toChars("")), true, new PasswordField()), new PropertyDescriptor(decode(toChars("")), false, new FileField()), new PropertyDescriptor(decode(toChars("")), false, new PasswordField()), new PropertyDescriptor(decode(toChars("")), true), new PropertyDescriptor(decode(toChars("")), true, new DirectoryField()), new PropertyDescriptor(decode(toChars("")), true), new PropertyDescriptor(decode(toChars("")), false, new ChoiceField(new String[] {decode(toChars("")), decode(toChars("")), decode(toChars(""))})), new PropertyDescriptor(decode(toChars("")), true, new ChoiceField(new String[] {"", "", "", ""})), new PropertyDescriptor(decode(toChars("")), false, new FileField()), LOG_ACTION_DESCRIPTOR};
    }

    /**
     * Only a one-character input is XORed with a fixed value; empty and longer inputs are returned
     * unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x38;
        }
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        // Each key is picked by i % 5, so index 8 uses the case 3 value; chars is overwritten in
        // place.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal constants share one String instance.
        return new String(chars).intern();
    }
}
