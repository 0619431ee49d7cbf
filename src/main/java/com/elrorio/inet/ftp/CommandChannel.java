package com.elrorio.inet.ftp;

import com.elrorio.util.IOTools;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.StringTools;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

/**
 * FTP client: keeps the connection settings and the local directory, and carries out
 * directory, listing and transfer operations through an {@link FtpProtocol}, whose events
 * name this client as their source.
 */
public class CommandChannel {

    private static final String CHECKSUM_COMMAND = "XCRC ";
    private static final int ASCII = 1;
    private static final int BINARY = 2;

    private final FtpProtocol protocol = new FtpProtocol();
    private ListingParser listingParser;
    private File localDir = new File(System.getProperty("user.dir"));

    public CommandChannel() {
        LicenseChecker license = new LicenseChecker();
        if (!license.checkLicense()) {
            throw new RuntimeException(license.getMessage());
        }
        protocol.setConnection(this);
    }

    public CommandChannel(String host, String user, String password, int port) {
        this();
        setHostname(host);
        setUsername(user);
        setPassword(password);
        setPort(port);
    }

    // ---- settings -----------------------------------------------------------

    public void setHostname(String host) {
        // the protocol connects to the host it keeps as its user string
        protocol.setUser(host);
    }

    public void setUsername(String user) {
        // and logs in with the name it keeps as its directory string
        protocol.setDirectory(user);
    }

    public void setPassword(String password) {
        protocol.setPassword(password);
    }

    public void setPort(int port) {
        protocol.setPort(port);
    }

    public void setTimeout(int timeout) {
        protocol.setTimeout(timeout);
    }

    public void setPassive(boolean passive) {
        protocol.setBinaryMode(passive);
    }

    public void setLogging(boolean logging) {
        protocol.setLogging(logging);
    }

    public void setDebug(boolean debug) {
        protocol.setLogging(debug);
    }

    public void setLogStream(PrintStream logStream) {
        protocol.setLogStream(logStream);
    }

    public PrintStream getDebugStream() {
        return protocol.getLogStream();
    }

    public void addListener(FtpListener listener) {
        protocol.addListener(listener);
    }

    public ListingParser getListingParser() {
        return listingParser;
    }

    public void setListingParser(ListingParser listingParser) {
        this.listingParser = listingParser;
    }

    public File getLocalDir() {
        return localDir;
    }

    public void setLocalDir(File localDir) {
        this.localDir = localDir;
    }

    public void setLocalDirectory(File localDir) {
        setLocalDir(localDir);
    }

    /** Transfers files as text from now on. */
    public void enableSsl() throws FtpException {
        protocol.setDataMode(ASCII);
    }

    /** Transfers files as binary data from now on. */
    public void disableSsl() throws FtpException {
        protocol.setDataMode(BINARY);
    }

    public void setAsciiMode() throws FtpException {
        protocol.setPassive(false);
        protocol.setDataMode(ASCII);
    }

    public void setBinaryMode() throws FtpException {
        protocol.setPassive(false);
        protocol.setDataMode(BINARY);
    }

    /** Chooses text or binary mode by each file's type when set. */
    public void setAutoMode(boolean auto) {
        protocol.setPassive(auto);
    }

    // ---- connection ---------------------------------------------------------

    public void connect() throws FtpException {
        protocol.connect();
    }

    public void disconnect() {
        protocol.quit();
    }

    public boolean isConnected() {
        return protocol.isOpen();
    }

    public Socket getConnection() {
        return protocol.getSocket();
    }

    public Socket getSocket() {
        return protocol.getSocket();
    }

    /** Sends a command and returns the server's reply. */
    public String sendCommand(String command) throws FtpException {
        return protocol.readFile(command);
    }

    /** Sends a command and returns the server's reply, failing on an error reply. */
    public String issueCommand(String command) throws FtpException {
        return protocol.readText(command);
    }

    public boolean isFeatureSupported(String feature) {
        return protocol.exists(feature);
    }

    // ---- directories --------------------------------------------------------

    public String getDir() throws FtpException {
        return protocol.getWorkingDirectory();
    }

    public String getCurrentDirectory() throws FtpException {
        return protocol.getWorkingDirectory();
    }

    public void setDir(String path) throws FtpException {
        protocol.changeDirectory(path);
    }

    public void changeDir(String path) throws FtpException {
        protocol.changeDirectory(path);
    }

    public void changeDirectory(String path) throws FtpException {
        protocol.changeDirectory(path);
    }

    public void makeDir(String path) throws FtpException {
        protocol.makeDirectory(path);
    }

    public void deleteDirectory(String path, boolean recursive) throws FtpException {
        protocol.removeDirectory(path, recursive);
    }

    // ---- listings -----------------------------------------------------------

    public Enumeration getDirListing() throws FtpException {
        return protocol.listNames("").elements();
    }

    public Enumeration listFiles() throws FtpException {
        return getDirListing();
    }

    public Enumeration getDirListingRegex(String regularExpression) throws FtpException {
        Regex regex = compileRegex(regularExpression);
        Vector result = new Vector();
        for (Enumeration e = getDirListing(); e.hasMoreElements(); ) {
            FtpFile file = (FtpFile) e.nextElement();
            if (regex.matches(file.getName())) {
                result.addElement(file);
            }
        }
        return result.elements();
    }

    public String getListing(String path) throws FtpException {
        return protocol.listToString(path != null ? path : "");
    }

    public long getFilesize(String path) throws FtpException {
        return protocol.getModifiedTime(path);
    }

    // ---- deleting and renaming ----------------------------------------------

    public void deleteFile(String path) throws FtpException {
        protocol.removeFile(path);
    }

    /** Deletes the remote files of the current directory whose names match the wildcard pattern. */
    public void deleteFilesMatching(String pattern) throws FtpException {
        Vector files = new WildcardFilter(pattern).filter(protocol.listNames(""));
        for (int i = 0; i < files.size(); i++) {
            FtpFile file = (FtpFile) files.elementAt(i);
            if (!file.isDirectory()) {
                protocol.removeFile(file.getName());
            }
        }
    }

    public void renameFile(String oldName, String newName) throws FtpException {
        protocol.rename(oldName, newName);
    }

    // ---- downloads ----------------------------------------------------------

    public File download(String remoteName) throws FtpException {
        return download(new File(remoteName).getName(), remoteName);
    }

    /** Downloads a remote file into the local directory under the given local name. */
    public File download(String localName, String remoteName) throws FtpException {
        return retrieve(new File(localDir, localName), remoteName, 0L);
    }

    /** Downloads the rest of a remote file whose first bytes the local file of that name holds. */
    public File resumeDownload(String remoteName, long offset) throws FtpException {
        return retrieve(new File(localDir, new File(remoteName).getName()), remoteName, offset);
    }

    /** Downloads the remote files of the current directory whose names match the regular expression. */
    public void deleteMatchingFiles(String pattern) throws FtpException {
        for (Enumeration e = getDirListingRegex(pattern); e.hasMoreElements(); ) {
            FtpFile file = (FtpFile) e.nextElement();
            if (!file.isDirectory()) {
                download(file.getName());
            }
        }
    }

    public InputStream getInputStream(String remoteName, long offset) throws FtpException {
        return protocol.openInputStream(remoteName, offset);
    }

    /** Downloads a remote directory with its content into the local directory. */
    public void downloadDirectory(String remoteDir, int retries, boolean checksum) throws FtpException {
        File savedLocal = localDir;
        String current = protocol.getWorkingDirectory();
        File target = new File(localDir, new File(remoteDir).getName());
        target.mkdirs();
        protocol.changeDirectory(remoteDir);
        localDir = target;
        try {
            for (Enumeration e = listFiles(); e.hasMoreElements(); ) {
                FtpFile file = (FtpFile) e.nextElement();
                if (isLink(file.getName())) {
                    continue;
                }
                if (file.isDirectory()) {
                    downloadDirectory(file.getName(), retries, checksum);
                    continue;
                }
                for (int attempt = 0; ; attempt++) {
                    try {
                        File local = download(file.getName(), file.getName());
                        if (checksum) {
                            verifyChecksum(local, file.getName());
                        }
                        break;
                    } catch (FtpException ex) {
                        if (attempt >= retries) {
                            throw ex;
                        }
                    }
                }
            }
        } finally {
            localDir = savedLocal;
            protocol.changeDirectory(current);
        }
    }

    // ---- uploads ------------------------------------------------------------

    public void upload(File file) throws FtpException {
        store(file, file.getName(), 0L);
    }

    public void uploadFile(File file) throws FtpException {
        store(file, file.getName(), 0L);
    }

    public void uploadFileAs(File file, String remoteName) throws FtpException {
        store(file, remoteName, 0L);
    }

    /** Uploads the rest of a local file whose first bytes the remote file already holds. */
    public void resumeUpload(File file, long remoteSize) throws FtpException {
        store(file, file.getName(), remoteSize);
    }

    /** Uploads the files of the local directory whose names match the regular expression. */
    public void deleteLocalMatching(String pattern) throws FtpException {
        Regex regex = compileRegex(pattern);
        File[] files = localDir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isFile() && regex.matches(files[i].getName())) {
                uploadFile(files[i]);
            }
        }
    }

    public OutputStream getOutputStream(String remoteName, long offset, boolean append) throws FtpException {
        return protocol.openOutputStream(remoteName, append, offset);
    }

    public void sendFile(File directory, boolean checksum) throws FtpException {
        uploadDirectory(directory, directory.getName(), 0, checksum);
    }

    public void sendFileAs(File directory, String remoteDir, boolean checksum) throws FtpException {
        uploadDirectory(directory, remoteDir, 0, checksum);
    }

    public void uploadDirectory(File directory, int retries, boolean checksum) throws FtpException {
        uploadDirectory(directory, directory.getName(), retries, checksum);
    }

    /** Uploads a local directory with its content as a remote directory of the current one. */
    private void uploadDirectory(File directory, String remoteDir, int retries, boolean checksum) throws FtpException {
        String current = protocol.getWorkingDirectory();
        try {
            protocol.makeDirectory(remoteDir);
        } catch (FtpException ignore) {
            // it may exist already
        }
        protocol.changeDirectory(remoteDir);
        try {
            File[] files = directory.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].isDirectory()) {
                    uploadDirectory(files[i], files[i].getName(), retries, checksum);
                    continue;
                }
                for (int attempt = 0; ; attempt++) {
                    try {
                        store(files[i], files[i].getName(), 0L);
                        if (checksum) {
                            verifyChecksum(files[i], files[i].getName());
                        }
                        break;
                    } catch (FtpException ex) {
                        if (attempt >= retries) {
                            throw ex;
                        }
                    }
                }
            }
        } finally {
            protocol.changeDirectory(current);
        }
    }

    /** Checks that the CRC-32 checksum the server reports for a remote file matches the local file's. */
    public void verifyChecksum(File local, String remoteName) throws FtpException {
        InputStream in = null;
        long checksum;
        try {
            in = new FileInputStream(local);
            checksum = new ChecksumCalculator().computeChecksum(in, local.length());
        } catch (IOException ex) {
            throw new FtpException(ex.getMessage(), ex);
        } finally {
            IOTools.close(in);
        }
        String reply = protocol.readText(CHECKSUM_COMMAND + remoteName).trim();
        String remote = reply.substring(reply.lastIndexOf(' ') + 1);
        if (!remote.equalsIgnoreCase(Long.toHexString(checksum))) {
            throw new FtpException(remoteName);
        }
    }

    // ---- helpers ------------------------------------------------------------

    private File retrieve(File local, String remoteName, long offset) throws FtpException {
        OutputStream out = null;
        try {
            out = new FileOutputStream(local.getPath(), offset > 0L);
            protocol.downloadStream(out, remoteName, offset);
        } catch (IOException ex) {
            throw new FtpException(ex.getMessage(), ex);
        } finally {
            IOTools.close(out);
        }
        return local;
    }

    private void store(File local, String remoteName, long offset) throws FtpException {
        InputStream in = null;
        try {
            in = new FileInputStream(local);
            protocol.uploadStream(in, remoteName, true, local.length(), offset, false);
        } catch (IOException ex) {
            throw new FtpException(ex.getMessage(), ex);
        } finally {
            IOTools.close(in);
        }
    }

    private static boolean isLink(String name) {
        return name.equals(".") || name.equals("..");
    }

    private static Regex compileRegex(String regularExpression) throws FtpException {
        try {
            return StringTools.isValidString(regularExpression)
                    ? new Perl5RegexFactory().create(regularExpression) : (Regex) new PositiveRegex();
        } catch (Exception e) {
            throw new FtpException(e);
        }
    }
}
