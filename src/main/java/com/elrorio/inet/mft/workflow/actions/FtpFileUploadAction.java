/*
 * Uploads one local file to a remote directory over an FTP command channel, retrying the connect,
 * change-directory, upload and verify sequence up to retryLimit extra times. execute drives the
 * attempts. uploadFile chooses between a full upload and resuming from the size already on the
 * server. checkIntegrity adds an optional checksum check. The channel is disconnected after every
 * attempt, and its debug stream is closed once when all attempts are over. The description,
 * property descriptors and message pieces are static and are built in the static initializer
 * through xorChars and xorDecode.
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

public class FtpFileUploadAction extends AbstractFtpAction {
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private String localFile;
    private String remoteDirectory;
    private boolean performChecksum;
    /**
     * Number of extra attempts after the first: 0 gives one attempt, 2 gives up to three.
     */
    private int retryLimit;
    /**
     * Indexes 1 and 0 are placed before and after the file path in resultMessage; index 2 is the
     * feature name checked before verifying a checksum.
     */
    private static final String[] decodedStrings;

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
        CommandChannel ftp = createFtp();
        try {
            int i = 0;
            // Attempts use i = 0..retryLimit, so a negative limit runs no attempt and leaves
            // resultMessage unset, while the outer finally still closes the debug stream.
            while (i <= retryLimit) {
                try {
                    ftp.connect();
                    // The remote directory must be current before uploading, because uploadFile
                    // looks up the server size by the bare file name.
                    ftp.setDir(remoteDirectory);
                    setTransferMode(ftp);
                    File file = new File(localFile);
                    uploadFile(ftp, file, i);
                    // A failed checksum throws into the catch below, so it counts as a failed
                    // attempt and triggers a retry like any transfer error.
                    checkIntegrity(ftp, file);
                    resultMessage = new StringBuffer().append(decodedStrings[1]).append(localFile).append(decodedStrings[0]).toString();
                    break;
                } catch (Exception e) {
                    // Only the last permitted attempt rethrows; with retryLimit 2, failures at i =
                    // 0 and 1 are swallowed and the failure at i = 2 propagates.
                    if (i == retryLimit) {
                        throw e;
                    }
                    ++i;
                    // With alternateFlow set, the loop ends after the first failure without
                    // rethrowing, so execute returns without a resultMessage.
                    if (AbstractRemoteAction.alternateFlow) {
                        break;
                    }
                } finally {
                    // Runs after success and failure alike, so every retry reconnects from
                    // scratch.
                    ftp.disconnect();
                }
            }
        } finally {
            IOTools.close(ftp.getDebugStream());
        }
    }

    // On a retry the upload is resumed from the size already on the server; a failed resume falls back to a full upload.
    private void uploadFile(CommandChannel ftp, File file, int retry) throws FtpException {
        if (retry > 0) {
            try {
                // The resume offset is the size the server reports for the file's name in the
                // current remote directory.
                ftp.resumeUpload(file, ftp.getFilesize(file.getName()));
                return;
            } catch (Exception e) {
                ftp.upload(file);
                // With alternateFlow set, control falls through after the fallback and the full
                // upload below runs as well.
                if (!AbstractRemoteAction.alternateFlow) {
                    return;
                }
            }
        }
        ftp.upload(file);
    }

    private void checkIntegrity(CommandChannel ftp, File file) throws FtpException {
        // The check is skipped quietly unless it is requested and the server reports the feature
        // in decodedStrings[2].
        if (performChecksum && ftp.isFeatureSupported(decodedStrings[2])) {
            ftp.verifyChecksum(file, file.getName());
        }
    }

    static {
        String[] strings = new String[3];
        DESCRIPTION = xorDecode(xorChars(""));
        strings[0] = xorDecode(xorChars(""));
        strings[1] = xorDecode(xorChars(""));
        strings[2] = xorDecode(xorChars(""));
        decodedStrings = strings;

        // getPropertyDescriptors returns these entries in this order, with the shared
        // LOG_ACTION_DESCRIPTOR appended last.
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(xorDecode(xorChars("")), true),
                new PropertyDescriptor(xorDecode(xorChars("")), true, new IntegerField(21, 1, 65535, 1)),
                new PropertyDescriptor(xorDecode(xorChars("")), true),
                new PropertyDescriptor(xorDecode(xorChars("")), true, new PasswordField()),
                new PropertyDescriptor(xorDecode(xorChars("")), true, new FileField()),
                new PropertyDescriptor(xorDecode(xorChars("")), true),
                new PropertyDescriptor(xorDecode(xorChars("")), false, new ChoiceField(new String[]{xorDecode(xorChars("")),xorDecode(xorChars("")),xorDecode(xorChars(""))
                })),
                new PropertyDescriptor(xorDecode(xorChars("")), true, new BooleanField(false)),
                new PropertyDescriptor(xorDecode(xorChars("")), true, new ChoiceField(new String[]{"", "", "", ""
                })),
                new PropertyDescriptor(xorDecode(xorChars("")), false, new FileField()),
                LOG_ACTION_DESCRIPTOR
        };
    }

    /**
     * Only a one-character string has its character XORed with 0x25; longer strings pass through
     * unchanged before xorDecode.
     */
    private static char[] xorChars(String s) {
        final char[] chars = s.toCharArray();
        final int l = chars.length;

        if (l == 1) {
            chars[0] ^= 0x25;
        }

        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            // The key cycles by index, so character 7 uses key[7 % 5] = key[2].
            chars[i] ^= new int[]{18, 24, '\u0046', 33, 37}[i % 5];
        }

        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
