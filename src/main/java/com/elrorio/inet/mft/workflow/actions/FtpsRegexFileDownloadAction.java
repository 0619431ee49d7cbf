/*
 * Downloads every remote file that a client listing call returns for a configured pattern, from
 * one remote directory into one local directory, repeating failed attempts. execute builds one
 * client and, on each attempt, logs in, changes remote directory, sets the local directory and
 * transfer mode. It then takes files one by one from a list built on the first attempt. Each name
 * is checked to stay inside the local directory before downloadFile and checkIntegrity run. The
 * session is closed after each attempt and the debug stream once at the end.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.client.FtpClient;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class FtpsRegexFileDownloadAction extends AbstractFtpsAction {
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private String localDirectory;
    private String regularExpression;
    private String remoteDirectory;
    private boolean performChecksum;
    /**
     * Count of extra attempts; execute runs retryLimit + 1 attempts over the same shared file
     * list.
     */
    private int retryLimit;
    /**
     * Filled by the static block: indexes 0 and 1 wrap the pattern in the success message, and
     * index 2 is the name checkIntegrity probes.
     */
    private static final String[] decodedStrings;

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
        // Declared outside the loop so initFileList builds it only on the first attempt, while it
        // is still null.
        List filesList = null;

        FtpClient ftps = createFtps();
        try {
            for (int i = 0; i <= retryLimit; ++i) {
                try {
                    ftps.connectAndLogin();
                    ftps.changeDir(remoteDirectory);
                    ftps.setLocalDir(new File(localDirectory));
                    setTransferMode(ftps);
                    // The list survives retries, so files already downloaded are not fetched again.
                    filesList = initFileList(ftps, filesList);
                    while (!filesList.isEmpty()) {
                        // Taking from the end empties the list in reverse of the listed order, and
                        // each entry leaves the list before its transfer starts.
                        FtpFile ftpFile = (FtpFile)filesList.remove(filesList.size() - 1);
                        // Runs before any bytes are written, so a listed name that would land
                        // outside localDirectory throws IOException and ends the attempt.
                        checkLocalTarget(ftpFile.getName());
                        // The local path is built by joining the directory string and the name
                        // directly, not through the File(parent, child) form used by
                        // checkLocalTarget.
                        File local = new File(localDirectory + "" +
                                ftpFile.getName());
                        downloadFile(i, ftps, ftpFile, local);
                        checkIntegrity(ftps, local, ftpFile);
                    }
                    // Reached only when the list is empty, which also covers a listing that
                    // matched no files.
                    resultMessage = decodedStrings[0] + regularExpression + decodedStrings[1];
                    break;
                } catch (Exception e) {
                    // Earlier failures fall through to the next iteration; only the final
                    // attempt's exception propagates.
                    if (i == retryLimit)
                        throw e;
                    
                } finally {
                    ftps.closeSession();
                }
            }
        } finally {
            IOTools.close(ftps.getDebugStream());
        }
    }

    // Makes sure the listed file name resolves to a path inside the local directory.
    private void checkLocalTarget(String name) throws IOException {
        // Both paths are made canonical, which resolves "." and ".." and symbolic links, so the
        // comparison is on real locations.
        File base = new File(localDirectory).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        String basePath = base.getPath();
        // A trailing separator stops a sibling from matching: with base /data/in, the target
        // /data/inbox/x fails the /data/in/ prefix test, while /data/in/x passes. When the base is
        // already a root such as /, no second separator is added.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // A name of ".." or "../etc/x" resolves above the base and fails; an empty name resolves
        // to the base itself, /data/in, which lacks the trailing separator and also fails.
        if (!target.getPath().startsWith(prefix))
            throw new IOException("Invalid remote file name: " + name);
    }

    private List initFileList(FtpClient ftps, List filesList)
            throws FtpException {
        // Collections.list copies the client's Enumeration into a new ArrayList, which the loop
        // then empties in place.
        if (filesList == null)
            filesList = Collections.list(ftps.deleteFile(regularExpression));
        return filesList;
    }

    // On a retry, try to resume the partial download before starting over.
    private void downloadFile(int attempt, FtpClient ftps, FtpFile ftpFile,
                              File local) throws FtpException {
        // A retry resumes each file from its local length, or from 0 if nothing was written; a
        // failed resume downloads the file in full.
        if (attempt > 0)
            try {
                ftps.resumeDownloadSame(ftpFile.getName(), local.length());
            } catch (Exception e) {
                // The listed name serves as both the local and remote name, so the file lands
                // under the client's local directory with the same name.
                ftps.downloadToDir(ftpFile.getName(), ftpFile.getName());
            }
        else
            ftps.downloadToDir(ftpFile.getName(), ftpFile.getName());
    }

    private void checkIntegrity(FtpClient ftps, File local, FtpFile ftpFile)
            throws FtpException {
        // Checks only when enabled and the server reports the name in decodedStrings[2]; a
        // mismatch throws with the file's name and fails the attempt.
        if (performChecksum && ftps.fileExists(decodedStrings[2]))
            if (!ftps.verifyFile(local, ftpFile.getName())) throw new FtpException(ftpFile.getName());
    }

    static {
        // Runs once at class load; three entries are needed because indexes 0 to 2 are read later.
        String[] strings = new String[3];
        DESCRIPTION = decodeString(encodeChars(""));
        strings[0] = decodeString(encodeChars(""));
        strings[1] = decodeString(encodeChars(""));
        strings[2] = decodeString(encodeChars(""));
        decodedStrings = strings;
        // The seventh entry uses a DirectoryField and the second an IntegerField built from 21, 1,
        // 65535 and 1; the base class's LOG_ACTION_DESCRIPTOR closes the table.
        DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(decodeString(encodeChars("")), true), new PropertyDescriptor(decodeString(encodeChars("")),
                true, new IntegerField(21, 1, 65535, 1)), new PropertyDescriptor(decodeString(encodeChars("")), true), new PropertyDescriptor(decodeString(encodeChars("")),
                true, new PasswordField()), new PropertyDescriptor(decodeString(encodeChars("")), true), new PropertyDescriptor(decodeString(encodeChars("")), true),
                new PropertyDescriptor(decodeString(encodeChars("")), true, new DirectoryField()), new PropertyDescriptor(decodeString(encodeChars("")),
                true, new ChoiceField(new String[]{decodeString(encodeChars("")), 
                decodeString(encodeChars("")), decodeString(encodeChars(""))})), new PropertyDescriptor(decodeString(encodeChars("")), false, new
                ChoiceField(new String[]{decodeString(encodeChars("")), decodeString(encodeChars("")),
                decodeString(encodeChars(""))})), new PropertyDescriptor(decodeString(encodeChars("")), true, new BooleanField(false)),
                new PropertyDescriptor(decodeString(encodeChars("")), true, new ChoiceField(new String[]{"", "", "", ""})), new
                PropertyDescriptor(decodeString(encodeChars("")), false, new FileField()), LOG_ACTION_DESCRIPTOR};
    }

    /**
     * Only a one-character input is altered, by XOR with 57; other lengths are returned as plain
     * arrays.
     */
    private static char[] encodeChars(String string) {
        char[] cStr = string.toCharArray();
        if(cStr.length == 1) {
            cStr[0] = (char) (cStr[0] ^ 57);
        }
        return cStr;
    }

    // XORs each character with a key that cycles over five values.
    private static String decodeString(char[] eStr) {
        char dStr[] = eStr;
        for(int i = 0, len = dStr.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    dStr[i] = (char) (dStr[i] ^ 103);
                    break;
                case 1:
                    dStr[i] = (char) (dStr[i] ^ 56);
                    break;
                case 2:
                    dStr[i] = (char) (dStr[i] ^ 123);
                    break;
                case 3:
                    dStr[i] = (char) (dStr[i] ^ 124);
                    break;
                default:
                    dStr[i] = (char) (dStr[i] ^ 57);
                    break;
            }
        }
        // The caller's array is overwritten in place, and intern() makes equal results share one
        // pooled String.
        return new String(dStr).intern();
    }
}
