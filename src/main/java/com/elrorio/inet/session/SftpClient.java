package com.elrorio.inet.session;

import com.elrorio.inet.file.FileMode;
import com.elrorio.inet.file.FileNode;
import com.elrorio.inet.file.LocalFileSystem;
import com.elrorio.inet.ftpevent.ChangeDirEvent;
import com.elrorio.inet.ftpevent.ConnectedEvent;
import com.elrorio.inet.ftpevent.CreateDirEvent;
import com.elrorio.inet.ftpevent.DeleteDirEvent;
import com.elrorio.inet.ftpevent.DeleteFileEvent;
import com.elrorio.inet.ftpevent.DirListingEvent;
import com.elrorio.inet.ftpevent.DisconnectedEvent;
import com.elrorio.inet.ftpevent.FtpEvent;
import com.elrorio.inet.ftpevent.FtpListener;
import com.elrorio.inet.ftpevent.RenameFileEvent;
import com.elrorio.inet.hostkey.ConnectionSettings;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.Logger;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;
import com.elrorio.util.StringTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * SFTP client: connects with the given settings, moves between remote directories, lists,
 * deletes, uploads and downloads files and directories, and tells its listeners about each step.
 */
public class SftpClient {

    private static final int BUFFER_SIZE = 32768;

    private final ConnectionSettings settings;
    private final ClientConfig config;
    private final Vector listeners = new Vector();
    private final byte[] uploadBuffer = new byte[BUFFER_SIZE];
    private final byte[] downloadBuffer = new byte[BUFFER_SIZE];
    private ProtocolClient client;
    private TransferTask transfer = new DispatchingTransfer(this);
    private File localDirectory = new File(System.getProperty("user.dir"));
    private String remoteDirectory;
    private String lineEnding;
    private volatile boolean cancelled;

    public SftpClient(ConnectionSettings settings) {
        this(settings, new ClientConfig());
    }

    public SftpClient(ConnectionSettings settings, ClientConfig config) {
        LicenseChecker license = new LicenseChecker();
        if (!license.checkLicense()) {
            throw new RuntimeException(license.getMessage());
        }
        Assert.notNull(settings);
        Assert.notNull(config);
        this.settings = settings;
        this.config = config;
    }

    public void addListener(FtpListener listener) {
        listeners.addElement(listener);
    }

    public void setDebug(boolean debug) {
        config.setLogLevel(debug ? Logger.Level.FINE : Logger.Level.OFF);
    }

    public void setLogStream(PrintStream logStream) {
        config.setLogStream(logStream);
    }

    public PrintStream getLogStream() {
        return config.getLogStream();
    }

    /** Transfers files as they are (binary). */
    public void useSecureState() {
        transfer = new StreamTransfer(this);
    }

    /** Chooses text or binary transfer by each file's type. */
    public void useDefaultState() {
        transfer = new DispatchingTransfer(this);
    }

    /** Transfers files as text, converting line ends and charsets, when set. */
    public void setSecure(boolean text) {
        transfer = text ? (TransferTask) new TextTransfer(this) : new StreamTransfer(this);
    }

    /** The line separator of the server's text files, for text transfers when the server names none. */
    public void setLineEnding(String lineEnding) {
        this.lineEnding = lineEnding;
    }

    public synchronized void connect() throws TransferException {
        client = config.connect(settings.getConnectionParameters(), settings.getCredentials());
        remoteDirectory = client.getRealPath(".");
        cancelled = false;
        fireEvent(this, new ConnectedEvent(this, settings.getHost()));
    }

    public synchronized void disconnect() {
        if (client != null) {
            client.dispose();
            client = null;
            fireEvent(this, new DisconnectedEvent(this, settings.getHost()));
        }
    }

    public boolean isConnected() {
        return client != null;
    }

    /** The socket under the connection, or <code>null</code> when there is none. */
    public Socket getConnection() {
        Connection connection = client != null ? client.getConnection() : null;
        return connection instanceof SocketConnection ? ((SocketConnection) connection).getSocket() : null;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Lets transfers run again after {@link #cancel()}. */
    public void resetTransfer() throws TransferException {
        ensureClient();
        cancelled = false;
    }

    public File getLocalRoot() {
        return localDirectory;
    }

    public void setLocalDirectory(File localDirectory) {
        Assert.notNull(localDirectory);
        this.localDirectory = localDirectory;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = resolveRemoteName(remoteDirectory);
    }

    public void changeDirectory(String path) throws TransferException {
        String target = resolveRemoteName(path);
        if (!remote(target).isDirectory()) {
            throw new PathException(target);
        }
        remoteDirectory = client.getRealPath(target);
        fireEvent(this, new ChangeDirEvent(this, remoteDirectory));
    }

    /** The absolute remote path of a name, taken relative to the current remote directory. */
    public String resolveRemoteName(String name) {
        if (name.startsWith("/") || remoteDirectory == null) {
            return name;
        }
        return remoteDirectory.endsWith("/") ? remoteDirectory + name : remoteDirectory + "/" + name;
    }

    public Enumeration getDirListing() throws TransferException {
        return list(null);
    }

    /** The entries of the current remote directory whose names match the regular expression. */
    public Enumeration list(String regularExpression) throws TransferException {
        Regex regex = compile(regularExpression);
        FileNode[] files = remote(remoteDirectory).listFiles();
        Vector result = new Vector();
        for (int i = 0; i < files.length; i++) {
            if (regex.matches(files[i].getName4())) {
                result.addElement(files[i]);
            }
        }
        fireEvent(this, new DirListingEvent(this, result.elements()));
        return result.elements();
    }

    public void makeDirectory(String name) throws TransferException {
        ensureClient().makeDirectory(resolveRemoteName(name));
        fireEvent(this, new CreateDirEvent(this, remoteDirectory, name));
    }

    public void deleteFile(String name) throws TransferException {
        ensureClient().delete(resolveRemoteName(name));
        fireEvent(this, new DeleteFileEvent(this, remoteDirectory, name));
    }

    public void deleteMatchingFiles(String regularExpression) throws TransferException {
        for (Enumeration e = list(regularExpression); e.hasMoreElements(); ) {
            RemoteFile2 file = (RemoteFile2) e.nextElement();
            if (!file.isDirectory()) {
                deleteFile(file.getName4());
            }
        }
    }

    public void deleteDirectory(String name, boolean recursive) throws TransferException {
        RemoteFile2 directory = remote(resolveRemoteName(name));
        if (recursive) {
            directory.deleteRecursively();
        } else {
            directory.delete();
        }
        fireEvent(this, new DeleteDirEvent(this, remoteDirectory, name));
    }

    /** Downloads a remote file of the current remote directory into the local directory. */
    public File download(String localName, String remoteName) throws TransferException {
        File local = new File(localDirectory, localName);
        transfer.transfer(remote(resolveRemoteName(remoteName)),
                LocalFileSystem.getInstance().getFile(local.getAbsolutePath()), 0L);
        return local;
    }

    /** Downloads the rest of a remote file whose first bytes the local file of that name holds. */
    public File resumeDownload(String remoteName, long offset) throws TransferException {
        String name = new File(remoteName).getName();
        File local = new File(localDirectory, name);
        transfer.transfer(remote(resolveRemoteName(remoteName)),
                LocalFileSystem.getInstance().getFile(local.getAbsolutePath()), offset);
        return local;
    }

    public void upload(File file) throws TransferException {
        upload(file, resolveRemoteName(file.getName()));
    }

    /** Uploads a local file to a remote path, going on from the remote file's length if it exists. */
    public void upload(File file, String remoteName) throws TransferException {
        RemoteFile2 remote = remote(resolveRemoteName(remoteName));
        long offset = remote.exists() ? remote.getSize() : 0L;
        if (offset > file.length()) {
            offset = 0L;
        }
        transfer.transferDirect(LocalFileSystem.getInstance().getFile(file.getAbsolutePath()), remote, offset);
    }

    /** Downloads a remote directory with its content into the local directory. */
    public void downloadDirectory(String name, int retries) throws TransferException {
        File saved = localDirectory;
        String savedRemote = remoteDirectory;
        File target = new File(localDirectory, new File(name).getName());
        target.mkdirs();
        try {
            changeDirectory(name);
            localDirectory = target;
            for (Enumeration e = getDirListing(); e.hasMoreElements(); ) {
                RemoteFile2 file = (RemoteFile2) e.nextElement();
                String fileName = file.getName4();
                if (fileName.equals(".") || fileName.equals("..")) {
                    continue;
                }
                if (file.isDirectory()) {
                    downloadDirectory(fileName, retries);
                } else {
                    for (int attempt = 0; ; attempt++) {
                        try {
                            download(fileName, fileName);
                            break;
                        } catch (TransferException ex) {
                            if (attempt >= retries) {
                                throw ex;
                            }
                        }
                    }
                }
            }
        } finally {
            localDirectory = saved;
            remoteDirectory = savedRemote;
        }
    }

    /** Uploads a local directory with its content into the current remote directory. */
    public void uploadDirectory(File directory, int retries) throws TransferException {
        uploadDirectory(directory, directory.getName(), retries);
    }

    /** Uploads a local directory with its content as the named remote directory. */
    public void uploadDirectory(File directory, String remoteName, int retries) throws TransferException {
        String savedRemote = remoteDirectory;
        RemoteFile2 remote = remote(resolveRemoteName(remoteName));
        if (!remote.exists()) {
            makeDirectory(remoteName);
        }
        try {
            changeDirectory(remoteName);
            File[] files = directory.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].isDirectory()) {
                    uploadDirectory(files[i], retries);
                } else {
                    for (int attempt = 0; ; attempt++) {
                        try {
                            upload(files[i]);
                            break;
                        } catch (TransferException ex) {
                            if (attempt >= retries) {
                                throw ex;
                            }
                        }
                    }
                }
            }
        } finally {
            remoteDirectory = savedRemote;
        }
    }

    /** The entries of a remote directory. */
    public Enumeration listDirectory(String path) throws TransferException {
        Vector result = new Vector(Arrays.asList(remote(resolveRemoteName(path)).listFiles()));
        fireEvent(this, new DirListingEvent(this, result.elements()));
        return result.elements();
    }

    /** The names of the entries of a remote directory. */
    public Enumeration listDirectoryNames(String path) throws TransferException {
        Vector names = new Vector();
        for (Enumeration e = listDirectory(path); e.hasMoreElements(); ) {
            names.addElement(((RemoteFile2) e.nextElement()).getName4());
        }
        return names.elements();
    }

    /** The names of the entries of the current remote directory. */
    public Enumeration listRemoteFiles() throws TransferException {
        return listDirectoryNames(remoteDirectory);
    }

    /** A long listing of a remote directory, or of the current one, an entry a line. */
    public String getListing(String path) throws TransferException {
        StringBuffer listing = new StringBuffer();
        for (Enumeration e = listDirectory(StringTools.isValidString(path) ? path : remoteDirectory);
                e.hasMoreElements(); ) {
            listing.append(e.nextElement()).append('\n');
        }
        return listing.toString();
    }

    public Enumeration listLocalFiles() {
        File[] files = localDirectory.listFiles();
        return new Vector(Arrays.asList(files != null ? files : new File[0])).elements();
    }

    public boolean exists(String name) throws TransferException {
        return remote(resolveRemoteName(name)).exists();
    }

    public long getFileSize(String name) throws TransferException {
        return remote(resolveRemoteName(name)).getSize();
    }

    public Date getModifiedDate(String name) throws TransferException {
        return remote(resolveRemoteName(name)).getTimestampDate();
    }

    public void setFilePermissions(String name, int permissions) throws TransferException {
        remote(resolveRemoteName(name)).setMode(new FileMode(permissions));
    }

    /** Renames or moves a remote file; the servers of the first protocol version can't. */
    public void renameFile(String oldName, String newName) throws TransferException {
        ((RemoteFile2) ensureClient().getFile(resolveRemoteName(oldName))).moveTo(remote(resolveRemoteName(newName)));
        fireEvent(this, new RenameFileEvent(this, remoteDirectory, oldName, newName));
    }

    /** Reads a remote file from the given offset on, as it is (binary). */
    public InputStream retrieveStream(String name, long offset) throws TransferException {
        try {
            return new StreamTransfer(this).openInput(remote(resolveRemoteName(name)), offset);
        } catch (IOException e) {
            throw e instanceof TransferException ? (TransferException) e : new TransferException(e.getMessage(), e);
        }
    }

    /** Writes a remote file from the given offset on, or from its end when appending. */
    public OutputStream openOutputStream(String name, long offset, boolean append) throws TransferException {
        RemoteFile2 remote = remote(resolveRemoteName(name));
        try {
            return new StreamTransfer(this).openOutput(remote, append && remote.exists() ? remote.getSize() : offset);
        } catch (IOException e) {
            throw e instanceof TransferException ? (TransferException) e : new TransferException(e.getMessage(), e);
        }
    }

    public void downloadTo(OutputStream out, String remoteName) throws TransferException {
        transfer.transfer(remote(resolveRemoteName(remoteName)), out, 0L);
    }

    public String getFileContent(String remoteName) throws TransferException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        downloadTo(out, remoteName);
        return out.toString();
    }

    public void downloadFileTo(String remoteName, File local) throws TransferException {
        transfer.transfer(remote(resolveRemoteName(remoteName)),
                LocalFileSystem.getInstance().getFile(local.getAbsolutePath()), 0L);
    }

    /** Downloads the remote files whose names match the regular expression into the local directory. */
    public void downloadMatchingFiles(String regularExpression) throws TransferException {
        for (Enumeration e = list(regularExpression); e.hasMoreElements(); ) {
            RemoteFile2 file = (RemoteFile2) e.nextElement();
            if (!file.isDirectory()) {
                download(file.getName4(), file.getName4());
            }
        }
    }

    /** Downloads the remote files named in the enumeration into the local directory. */
    public void downloadFiles(Enumeration remoteNames) throws TransferException {
        while (remoteNames.hasMoreElements()) {
            String name = remoteNames.nextElement().toString();
            download(new File(name).getName(), name);
        }
    }

    public void uploadBytes(byte[] data, String remoteName) throws TransferException {
        transfer.transfer(new ByteArrayInputStream(data), remote(resolveRemoteName(remoteName)), 0L);
    }

    /** Uploads the local files whose names match the regular expression into the current remote directory. */
    public void uploadMatchingFiles(String regularExpression) throws TransferException {
        Regex regex = compile(regularExpression);
        File[] files = localDirectory.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isFile() && regex.matches(files[i].getName())) {
                upload(files[i]);
            }
        }
    }

    /** Uploads a local file to a remote path, trying again after a failure as many times as given. */
    public void uploadFileWithRetry(File file, int attempts, String remoteName) throws TransferException {
        for (int attempt = 1; ; attempt++) {
            try {
                upload(file, remoteName);
                return;
            } catch (TransferException ex) {
                if (attempt >= attempts) {
                    throw ex;
                }
            }
        }
    }

    /** Uploads the local files of the enumeration into the current remote directory. */
    public void uploadFiles(Enumeration localFiles) throws TransferException {
        while (localFiles.hasMoreElements()) {
            upload((File) localFiles.nextElement());
        }
    }

    public void removeLocalFile(File file) throws TransferException {
        if (!file.delete()) {
            throw new TransferException(file.getPath());
        }
    }

    private RemoteFile2 remote(String path) throws TransferException {
        return new RemoteFile2(path, ensureClient());
    }

    private ProtocolClient ensureClient() throws TransferException {
        if (client == null) {
            throw new TransferException(settings.getHost());
        }
        return client;
    }

    private static Regex compile(String regularExpression) throws TransferException {
        try {
            return StringTools.isValidString(regularExpression)
                    ? new Perl5RegexFactory().create(regularExpression) : (Regex) new PositiveRegex();
        } catch (Exception e) {
            throw new TransferException(e.getMessage(), e);
        }
    }

    static void fireEvent(SftpClient owner, FtpEvent event) {
        Vector copy = (Vector) owner.listeners.clone();
        for (int i = 0; i < copy.size(); i++) {
            event.dispatch((FtpListener) copy.elementAt(i));
        }
    }

    static byte[] getUploadBuffer(SftpClient owner) {
        return owner.uploadBuffer;
    }

    static byte[] getDownloadBuffer(SftpClient owner) {
        return owner.downloadBuffer;
    }

    static ConnectionSettings getConnection(SftpClient owner) {
        return owner.settings;
    }

    static ProtocolClient getClient(SftpClient owner) {
        return owner.client;
    }

    static String getCharset(SftpClient owner) {
        return owner.lineEnding;
    }
}
