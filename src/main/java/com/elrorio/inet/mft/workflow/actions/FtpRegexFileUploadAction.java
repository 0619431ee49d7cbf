/*
 * Uploads every file in localDirectory whose name matches regularExpression to remoteDirectory,
 * retrying up to retryLimit times. listFiles builds the list once, before any connection is made.
 * execute then drains that list from the front, removing each file only after its upload and
 * optional checksum succeed, so a retry picks up at the first file not yet finished. uploadFile
 * resumes from the server-side size on a retry, and checkIntegrity runs only when it is requested
 * and supported. The channel is disconnected after each attempt, and the debug stream is closed
 * once at the end.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.CommandChannel;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class FtpRegexFileUploadAction extends AbstractFtpAction {
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private String regularExpression;
    private String localDirectory;
    private String remoteDirectory;
    private boolean performChecksum;
    /**
     * Extra attempts after the first; attempts are numbered i = 0..retryLimit.
     */
    private int retryLimit;
    private static final String[] decodedStrings;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getLocalDirectory() {
        return localDirectory;
    }

    public void setLocalDirectory(String localDirectory) {
        this.localDirectory = localDirectory;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    public boolean getPerformChecksum() {
        return performChecksum;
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
        // Read once, this flag ends the file loop after one file and the do-while after one
        // attempt.
        boolean alternateFlow = AbstractRemoteAction.alternateFlow;
        CommandChannel ftp = createFtp();
        // The list is built before the try, so an exception here is not retried and skips the
        // finally that closes the debug stream.
        List files = listFiles();

        try {
            int i = 0;

            do {
                // i only grows after a failure, because success returns; with retryLimit 2, the
                // third failure (i = 2) is rethrown.
                if (i > retryLimit) {
                    break;
                }

                try {
                    ftp.connect();
                    // The remote directory must be current, because uploadFile asks the server for
                    // sizes by bare file name.
                    ftp.setDir(remoteDirectory);
                    setTransferMode(ftp);

                    while (!files.isEmpty())  {
                        // Files are taken from the front, in the order listFiles returned them.
                        File file = (File) files.get(0);
                        uploadFile(ftp, file, i);
                        checkIntegrity(ftp, file);
                        // A file is removed only after its upload and checksum succeed, so a
                        // failed file is the first one tried on the next attempt.
                        files.remove(0);
                        if (alternateFlow) {
                            break;
                        }
                    }

                    // An empty list skips the loop and still sets this message, built from
                    // decodedStrings[0], the expression and decodedStrings[1].
                    resultMessage = new StringBuffer().append(decodedStrings[0]).append(regularExpression).append(decodedStrings[1]).toString();

                    return;
                } catch (Exception e) {
                    // Earlier failures fall through to the increment and, unless alternateFlow
                    // ends the loop, to another attempt.
                    if (i == retryLimit) {
                        throw e;
                    }
                } finally {
                    // Runs after every attempt, so each retry reconnects.
                    ftp.disconnect();
                }

                ++i;
            } while (!alternateFlow);
        } finally{
            IOTools.close(ftp.getDebugStream());
        }
    }

    /**
     * Lists only direct entries of localDirectory that pass a filter built by createRegex from
     * regularExpression. Copying them into a LinkedList gives a mutable list, unlike the
     * fixed-size Arrays.asList view, and cheap remove(0) calls.
     */
    private List listFiles() throws Exception {
        FileTools.FileRegexpFilter filter = new FileTools.FileRegexpFilter(createRegex(regularExpression));
        File[] strings = new File(localDirectory).listFiles(filter);
        return new LinkedList(Arrays.asList(strings));
    }

    // On a retry the upload is resumed from the size already on the server; a failed resume falls back to a full upload.
    private void uploadFile(CommandChannel ftp, File file, int retry) throws FtpException {
        if (retry > 0) {
            try {
                // The resume offset is the size the server reports for this name in the current
                // remote directory.
                ftp.resumeUpload(file, ftp.getFilesize(file.getName()));
                return;
            } catch (Exception e) {
                ftp.upload(file);
                // With alternateFlow set, the fallback upload is followed by the full upload
                // below.
                if (!AbstractRemoteAction.alternateFlow) {
                    return;
                }
            }
        }

        ftp.upload(file);
    }

    private void checkIntegrity(CommandChannel ftp, File file) throws FtpException {
        // Skipped quietly unless it is requested and the server reports the feature in
        // decodedStrings[2]; a mismatch throws into execute's retry handling.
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

        // getPropertyDescriptors returns these entries in this order, ending with
        // LOG_ACTION_DESCRIPTOR.
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(xorDecode(xorChars("")), true),
                new PropertyDescriptor(xorDecode(xorChars("")), true, new IntegerField(21, 1, 65535, 1)),
                new PropertyDescriptor(xorDecode(xorChars("")), true),
                new PropertyDescriptor(xorDecode(xorChars("")), true, new PasswordField()),
                new PropertyDescriptor(xorDecode(xorChars("")), true),
                new PropertyDescriptor(xorDecode(xorChars("")), true, new DirectoryField()),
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
     * Only a one-character string has its character XORed with '3'; other lengths pass through
     * unchanged.
     */
    private static char[] xorChars(String s) {
        final char[] chars = s.toCharArray();
        final int l = chars.length;

        if (l == 1) {
            chars[0] ^= '3';
        }

        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            // The key cycles by index: character 9 uses key[9 % 5] = key[4].
            chars[i] ^= new int[]{65, 20, '\u0071', 21, 51}[i % 5];
        }

        // Interning lets equal results share one instance.
        return new String(chars).intern();
    }
}
