/*
 * Uploads every local file whose name matches a regular expression to a remote directory over
 * FTPS, with a retry loop around the whole session. execute builds the client, takes one snapshot
 * of the matching files, and then drains that shared list from its end. A file leaves the list as
 * soon as it is taken, so a retried attempt reconnects and carries on with the files not yet
 * taken. On retries, uploadFile tries to resume from the remote size. checkIntegrity can throw,
 * and the loop treats that like any other failed attempt. Labels and messages are built once in
 * the static block through xorChars and decodeString.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.client.FtpClient;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Uses an FTPS client to upload the files that match the user-supplied
 * regular expression pattern from the local directory to the remote
 * directory.  Failed uploads are retried up to the retry limit
 * specified by the user.
 *
 */
public class FtpsRegexFileUploadAction extends AbstractFtpsAction {

    /**
     * Built once when the class loads and returned unchanged by getDescription.
     */
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    /**
     * Indexes 1 and 0 go before and after the regular expression in the result message, and index
     * 2 is the remote name that must exist before checksums are verified.
     */
    private static final String[] strings;

    static {
        DESCRIPTION = decodeString (xorChars (""));
        strings = new String[] {
                decodeString (xorChars ("")), decodeString (xorChars ("")), decodeString (xorChars (""))
        };
        // The second boolean argument marks an entry as required, so only the two ChoiceField
        // entries built from decoded choices and the FileField entry are optional. The shared
        // LOG_ACTION_DESCRIPTOR comes last.
        DESCRIPTORS = new PropertyDescriptor[] {
                new PropertyDescriptor (decodeString (xorChars ("")), true),
                new PropertyDescriptor (decodeString (xorChars ("")), true, new IntegerField (21, 1, 65535, 1)),
                new PropertyDescriptor (decodeString (xorChars ("")), true),
                new PropertyDescriptor (decodeString (xorChars ("")), true, new PasswordField ()),
                new PropertyDescriptor (decodeString (xorChars ("")), true),
                new PropertyDescriptor (decodeString (xorChars ("")), true, new DirectoryField ()),
                new PropertyDescriptor (decodeString (xorChars ("")), true),
                new PropertyDescriptor (decodeString (xorChars ("")), true, new ChoiceField (new String[]{decodeString (xorChars ("")), decodeString (xorChars ("")), decodeString (xorChars (""))})),
                new PropertyDescriptor (decodeString (xorChars ("")), false, new ChoiceField (new String[]{decodeString (xorChars ("")), decodeString (xorChars ("")), decodeString (xorChars (""))})),
                new PropertyDescriptor (decodeString (xorChars ("")), true, new BooleanField (false)),
                new PropertyDescriptor (decodeString (xorChars ("")), true, new ChoiceField (new String[]{"", "", "", ""})),
                new PropertyDescriptor (decodeString (xorChars ("")), false, new FileField ()),
                LOG_ACTION_DESCRIPTOR
        };
    }


    public PropertyDescriptor[] getPropertyDescriptors () {
        return DESCRIPTORS;
    }

    public String getDescription () {
        return DESCRIPTION;
    }

    private String localDirectory;
    private String regularExpression;
    private String remoteDirectory;
    private boolean performChecksum;
    /**
     * Counts extra attempts: 0 gives one attempt, 2 gives three, and a negative value skips the
     * loop, so nothing is uploaded and no error is raised.
     */
    private int retryLimit;

    public void setLocalDirectory (String local) {
        localDirectory = local;
    }

    public String getLocalDirectory () {
        return localDirectory;
    }

    public void setPerformChecksum (boolean b) {
        performChecksum = b;
    }

    public boolean getPerformChecksum () {
        return performChecksum;
    }

    public void setRegularExpression (String regex) {
        regularExpression = regex;
    }

    public String getRegularExpression () {
        return regularExpression;
    }

    public void setRemoteDirectory (String remote) {
        remoteDirectory = remote;
    }

    public String getRemoteDirectory () {
        return remoteDirectory;
    }

    public void setRetryLimit (int limit) {
        retryLimit = limit;
    }

    public int getRetryLimit () {
        return retryLimit;
    }

    protected void execute () throws Exception {
        FtpClient client = createFtps();
        // The list is taken before any connection, so files that appear during the transfer are
        // not picked up.
        List localFiles = listFiles();
        try {
            // With retryLimit 2, attempts i = 0, 1 and 2 run. Exceptions in the first two are
            // swallowed, and an exception in the third is rethrown.
            for (int i = 0; i <= retryLimit; i++) {
                try {
                    // Every attempt reconnects, changes directory and sets the transfer mode
                    // again, because the finally block closes the session after each attempt.
                    client.connectAndLogin();
                    client.changeDir(remoteDirectory);
                    setTransferMode(client);
                    while (!localFiles.isEmpty()) {
                        // Taking from the end avoids shifting the ArrayList. Removing the file
                        // first means each file is handed to uploadFile at most once across all
                        // attempts.
                        File next = (File) localFiles.remove(localFiles.size() - 1);
                        uploadFile(i, client, next);
                        checkIntegrity(client, next);
                        if (AbstractRemoteAction.controlFlag) {
                            break;
                        }
                    }
                    // Set only when the while loop ends without an exception.
                    resultMessage = new StringBuffer().append(strings[1]).append(regularExpression).append(strings[0]).toString();
                } catch (Exception e) {
                    if (i == retryLimit) {
                        throw e;
                    }
                } finally {
                    // Runs after every attempt, whether it succeeded or failed, so the next
                    // attempt always starts with a fresh connection.
                    client.closeSession();
                }
                if (AbstractRemoteAction.controlFlag) {
                    break;
                }
            }
        } finally {
            // Closed once, after the last attempt, even when that attempt threw.
            IOTools.close(client.getDebugStream());    // close the client's debug stream
        }
    }

    /**
     * Returns a mutable copy because execute removes entries, and the list from Arrays.asList is
     * fixed-size. If localDirectory is not a listable directory, File.listFiles returns null and
     * building the list throws before any connection is made.
     */
    private List listFiles () throws Exception {
        FileTools.FileRegexpFilter fileFilter = new FileTools.FileRegexpFilter(createRegex(regularExpression));
        File[] result = new File(localDirectory).listFiles(fileFilter);
        return new ArrayList(Arrays.asList(result));
    }

    /**
     * On attempt 0 the whole file is uploaded. On later attempts the current remote size is passed
     * to resumeUpload, and if that call throws, a full upload is made instead.
     */
    private void uploadFile (int i, FtpClient client, File next) throws FtpException {
        if (i > 0) {
            try {
                client.resumeUpload(next, client.getSizeValue(next.getName()));
                return;
            } catch (Exception e) {
                client.uploadFile(next);
                if (!AbstractRemoteAction.controlFlag) {
                    return;
                }
            }
        }
        client.uploadFile(next);
    }

    private void checkIntegrity (FtpClient client, File next) throws FtpException {
        // Verification runs only when the user asked for it and the remote file named by
        // strings[2] exists. A mismatch throws an FtpException carrying the file name.
        if (performChecksum && client.fileExists(strings[2])) {
            if (!client.verifyFile(next, next.getName())) throw new FtpException(next.getName());
        }
    }


    /**
     * Only a one-character string has its character XORed; longer or empty input comes back
     * unchanged.
     */
    private static char[] xorChars(String sourceString) {
        char[] sourceChars = sourceString.toCharArray();
        if (sourceChars.length == 1) sourceChars[0] ^= 'j';
        return sourceChars;
    }

    /**
     * Rewrites the array in place, XORing each char with a key picked by its index modulo 5. Index
     * 7 gives 7 % 5 = 2, so the key is 106. The interned result lets equal strings share one
     * instance.
     */
    private static String decodeString(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            int keyChar = 0;
            char currentChar = chars[i];
            switch(i % 5) {
                case 0: keyChar = 115; break;
                case 1: keyChar = 15; break;
                case 2: keyChar = 106; break;
                case 3: keyChar = 67; break;
                default: keyChar = 106; break;
            }
            chars[i] = (char) (currentChar ^ keyChar);
        }
        return new String(chars).intern();
    }

}
