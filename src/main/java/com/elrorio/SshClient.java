package com.elrorio;

import com.elrorio.inet.file.FileMode;
import com.elrorio.inet.ftpevent.FtpListener;
import com.elrorio.inet.hostkey.ConnectionSettings;
import com.elrorio.inet.session.ClientConfig;
import com.elrorio.inet.session.RemoteFile2;
import com.elrorio.inet.session.SftpClient;
import com.elrorio.inet.session.TransferException;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * <p>
 * File transfer client that delegates its operations to an underlying session client and wraps the session
 * client's exceptions in {@link WrappedException}.
 * </p>
 */
public class SshClient implements FileManager2 {

	protected FtpListener listener = new SshClientListener(this);

	private SftpClient client;
	private ConnectionSettings settings;

	private final transient Vector listeners = new Vector();

	private static final String[] messages = {
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), };

	/**
	 * Constructs a new SshClient with the specified connection settings.
	 *
	 * @param settings the connection settings.
	 */
	public SshClient(ConnectionSettings settings) {
		this.settings = settings;
		client = new SftpClient(this.settings);
		client.addListener(listener);
	}

	/**
	 * Constructs a new SshClient with the specified host, username and password.
	 *
	 * @param host     the host to connect to.
	 * @param username the username for the client's session.
	 * @param password the password for the client's session.
	 */
	public SshClient(String host, String username, String password) {
		this(new ConnectionSettings(host, username, password));
	}

	public SshClient(String host, String username, String password, int port) {
		this(new ConnectionSettings(host, port, username, password));
	}

	/**
	 * Constructs a new SshClient with the specified host, username and port.
	 *
	 * @param host     the host to connect to.
	 * @param username the username for the client's session.
	 * @param password the password for the client's session.
	 * @param port     the host port to connect to.
	 */
	public SshClient(String host, String username, String password, Integer port) {
		this(host, username, password, port.intValue());
	}

	public SshClient(String host, String username, String password, File keyFile) {
		this(new ConnectionSettings(host, username, password, keyFile));
	}

	public SshClient(String host, String username, String password, int port, ClientConfig config) {
		settings = new ConnectionSettings(host, port, username, password);
		client = new SftpClient(settings, config);
		client.addListener(listener);
	}

	public SshClient(ConnectionSettings settings, ClientConfig config) {
		this.settings = settings;
		client = new SftpClient(this.settings, config);
		client.addListener(listener);
	}

	/**
	 * Connects the client to the remote server.
	 *
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	@Override
	public void connect() throws WrappedException {
		try {
			client.connect();
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	/**
	 * Does nothing: SFTP has no passive mode.
	 *
	 * @param passiveMode FTP passive mode parameter.
	 */
	@Override
	public void setEnabled(boolean passiveMode) {
	}

	/**
	 * Disconnects the client from the server.
	 *
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	@Override
	public void disconnect() throws WrappedException {
		client.disconnect();
	}

	/**
	 * Specifies the timeout value for the client.
	 *
	 * @param timeout the timeout value.
	 */
	@Override
	public void setTimeout(int timeout) {
		setBufferSize(timeout);
	}

	/**
	 * Get the timeout value for current instance.
	 *
	 * @return int the timeout value.
	 */
	public int getTimeout() {
		return getSocketTimeout();
	}

	/**
	 * Determines if the client is currently connected to a remote server.
	 *
	 * @return <code>true</code> if client is currently connected.
	 */
	@Override
	public boolean isConnected() {
		return client.isConnected();
	}

	/**
	 * Turns binary mode on or off.
	 */
	@Override
	public void setDebug(boolean binary) {
		client.setDebug(binary);
	}

	/**
	 * Not supported; always throws a <code>RuntimeException</code>.
	 */
	public boolean isUnsupported() {
		throw new RuntimeException(messages[1]);
	}

	/**
	 * Sets the <tt>PrintStream</tt> on which debugging messages will be logged.
	 *
	 * @param out the <tt>PrintStream</tt> for debug messages.
	 */
	@Override
	public void setDebugStream(PrintStream out) {
		client.setLogStream(out);
	}

	@Override
	public PrintStream getLogStream() {
		return client.getLogStream();
	}

	/**
	 * Changes the remote directory to the specified path.
	 *
	 * @param dir the path of the directory.
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	@Override
	public void setDir(String dir) throws WrappedException {
		try {
			client.changeDirectory(dir);
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	/**
	 * Gets the current remote path.
	 *
	 * @return the current remote path.
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	@Override
	public String getDir() throws WrappedException {
		return client.getRemoteDirectory();
	}

	/**
	 * Gets the list of remote files in the current remote directory.
	 *
	 * @return a list of remote file entries. Each file entry is of the type {@link FileEntry3}.
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	@Override
	public Enumeration getDirListing() throws WrappedException {
		boolean bDebug = KeyEvent2.enabled;
		try {
			Enumeration enum1 = client.getDirListing();
			Vector vector = new Vector();
			do {
				if (!enum1.hasMoreElements()) {
					break;
				}
				RemoteFile2 remoteFile = (RemoteFile2) enum1.nextElement();
				vector.addElement(toFileInfo(remoteFile));
				if (bDebug) {
					break;
				}
			} while (true);
			return vector.elements(); // return an enum.
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	/**
	 * Gets the list of remote files in the specified remote directory.
	 *
	 * @param directory the name of the remote directory.
	 * @return a list of remote file entries. Each file entry is of the type {@link FileEntry3}.
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	public Enumeration listDirectory(String directory) throws WrappedException {
		boolean bDebug = KeyEvent2.enabled;
		try {
			Enumeration enum1 = client.listDirectory(directory);
			Vector vector = new Vector();
			do {
				if (!enum1.hasMoreElements()) {
					break;
				}
				RemoteFile2 remoteFile = (RemoteFile2) enum1.nextElement();
				vector.addElement(toFileInfo(remoteFile));
				if (bDebug) {
					break;
				}
			} while (true);
			return vector.elements(); // return an enum.
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	private FileEntry3 toFileInfo(RemoteFile2 remoteFile) throws TransferException {
		FileEntry3 fileEntry = new FileEntry3();
		fileEntry.setName(remoteFile.getName4());
		fileEntry.setDirectory(remoteFile.isDirectory());
		fileEntry.setSize(remoteFile.getSize());
		fileEntry.setModified(remoteFile.getTimestampDate());

		FileMode fileMode = remoteFile.getMode();
		if (fileMode != null) {
			fileEntry.setReadable(fileMode.getOwnerBits().isReadable());
			fileEntry.setWritable(fileMode.getOwnerBits().isWritable());
		}
		return fileEntry;
	}

	/**
	 * Not supported over SFTP; always throws a <code>WrappedException</code>.
	 *
	 * @return the server type.
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	public String getServerType() throws WrappedException {
		throw new WrappedException(messages[1]);
	}

	/**
	 * Gets the content of the specified file.
	 * <p>
	 * The content is returned as a String. This means that this method is primarily useful for relatively small text
	 * files.
	 * </p>
	 *
	 * @param fileName the name of the file.
	 * @return the file's content.
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	public String getFileContent(String fileName) throws WrappedException {
		try {
			return client.getFileContent(fileName);
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	/**
	 * Resets the transfer state.
	 *
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	public void resetTransfer() throws WrappedException {
		try {
			client.resetTransfer();
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	/**
	 * Does nothing: the SFTP client keeps no retry count.
	 *
	 * @param retryCount the number of file transfer retries to be attempted.
	 */
	public void setRetryCount(int retryCount) {
	}

	/**
	 * Not supported over SFTP; always throws a <code>RuntimeException</code>.
	 *
	 * @return the status code for the current transfer operation.
	 */
	public int getStatusCode() {
		throw new RuntimeException(messages[1]);
	}

	/**
	 * Not implemented; does nothing.
	 *
	 * @param fileName     the name of the file.
	 * @param modifiedDate the new date for the file.
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	@Override
	public void setFileTimestamp(String fileName, Date modifiedDate) throws WrappedException {
	}

	/**
	 * Gets the date that the specified file was last modified.
	 *
	 * @param fileName the name of the file.
	 * @return the file's modified date.
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	@Override
	public Date getFileTimestamp(String fileName) throws WrappedException {
		try {
			return client.getModifiedDate(fileName);
		} catch (TransferException e) {
			e.printStackTrace();
			throw new WrappedException(e.getMessage(), e);
		}
	}

	/**
	 * Gets a remote file's size.
	 *
	 * @param fileName the name of the file.
	 * @return the size of the file, in bytes.
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	@Override
	public long getFilesize(String fileName) throws WrappedException {
		try {
			return client.getFileSize(fileName);
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	public void setHost(String host) {
		settings.setHost(host);
	}

	public String getHost() {
		return settings.getHost();
	}

	/**
	 * Retrieves a file, returning a stream to it.
	 *
	 * @param fileName the name of the file to retrieve.
	 * @param offset   the position at which the client should begin reading the file.
	 * @return an InputStream.
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	@Override
	public InputStream getInputStream(String fileName, long offset) throws WrappedException {
		try {
			return client.retrieveStream(fileName, offset);
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	/**
	 * Gets the underlying client.
	 *
	 * @return the underlying client.
	 */
	public Object getClient() {
		return client;
	}

	/**
	 * Specifies the local path for the current SshClient.
	 *
	 * @param path the new local path.
	 */
	public void setLocalPath(String path) {
		client.setLocalDirectory(new File(path));
	}

	public void setLocalDirectory(File localDir) {
		client.setLocalDirectory(localDir);
	}

	public File getLocalDirectory() {
		return client.getLocalRoot();
	}

	/**
	 * Gets the list of local files in the current local directory.
	 *
	 * @return a list of local file objects.
	 */
	public Enumeration listLocalFiles() {
		return client.listLocalFiles();
	}

	public int getTransferCount() {
		throw new RuntimeException(messages[1]);
	}

	/**
	 * Gets the list of remote files in the current remote directory.
	 *
	 * @return a list of remote file objects.
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	@Override
	public Enumeration getNameListing() throws WrappedException {
		try {
			return client.listRemoteFiles();
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	/**
	 * Gets the list of directory names in the specified directory.
	 *
	 * @param directory the name of the remote directory.
	 * @return a Enumeration of directory names.
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	public Enumeration listDirectoryNames(String directory) throws WrappedException {
		try {
			return client.listDirectoryNames(directory);
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	@Override
	public OutputStream getOutputStream(String fileName, long offset, boolean autocomplete) throws WrappedException {
		try {
			return client.openOutputStream(fileName, offset, autocomplete);
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	public void setVerbose(boolean verbose) {
	}

	public boolean isAsync() {
		return false;
	}

	public void setUsername(String username) {
		settings.setUsername(username);
	}

	public String getUsername() {
		return settings.getUsername();
	}

	/**
	 * @param port the port.
	 */
	@Override
	public void setPort(int port) {
		settings.setPort(port);
	}

	public int getPort() {
		return settings.getPort();
	}

	public File getKeyFile() {
		return settings.getKeyFile();
	}

	public void setCredentials(String username, String password) {
		settings.setUsername(username);
		settings.setPassword(password);
	}

	public void setProxy(String host, int port) {
		settings.setProxyHost(host);
		settings.setProxyPort(port);
	}

	public void setAccount(String account) {
	}

	public void resetState() {
	}

	public void setRetries(int retries) {
	}

	public int getReplyCode() {
		throw new RuntimeException(messages[1]);
	}

	public void setBufferSize(int bufferSize) {
		settings.setSoTimeout(bufferSize);
	}

	public int getSocketTimeout() {
		return settings.getSoTimeout();
	}

	public void setPassword(String password) {
		settings.setPassword(password);
	}

	public String getPassword() {
		return settings.getPassword();
	}

	public boolean exists(String file) throws WrappedException {
		try {
			return client.exists(file);
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	public void setRemoteDirectory(String remoteDir) {
	}

	public String getUserAgent() {
		return "";
	}

	public void addListener(EventVisitor listener) {
		listeners.addElement(listener);
	}

	public void login() throws WrappedException {
		try {
			client.connect();
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	/**
	 * Creates a new remote directory with the specified name under the current working directory.
	 *
	 * @param newDir the name of the new directory.
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	@Override
	public void makeDir(String newDir) throws WrappedException {
		try {
			client.makeDirectory(newDir);
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	/**
	 * Sets a file flag, either readable or writeable, on the remote server.
	 *
	 * @param fileName the name of the file.
	 * @param readOnly if <code>true</code>, the file is read-only.
	 *
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	@Override
	public void deleteDir(String fileName, boolean readOnly) throws WrappedException {
		try {
			client.deleteDirectory(fileName, readOnly);
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	/**
	 * Removes a remote directory with the specified name under the current working directory.
	 *
	 * @param dir the name of the directory to be removed.
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	@Override
	public void deleteDir(String dir) throws WrappedException {
		try {
			client.deleteDirectory(dir, false);
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	/**
	 * Aborts the current transfer session.
	 *
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	public void abort() throws WrappedException {
		client.cancel();
	}

	/**
	 * Downloads the specified file to the specified output stream
	 *
	 * @param outputStream the stream where the client stores the file.
	 * @param remoteFile   the name of the file to be retrieved.
	 */
	public void downloadTo(OutputStream outputStream, String remoteFile) throws WrappedException {
		try {
			client.downloadTo(outputStream, remoteFile);
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	/**
	 * Downloads a remote file.
	 *
	 * @param remoteFile the name of the remote file to be retrieved.
	 * @return the File object representing the retrieved file.
	 */
	public File retrieveFile(String remoteFile) throws WrappedException {
		try {
			return client.download(new File(remoteFile).getName(), remoteFile);
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	/**
	 * Downloads a choosen remote file to a chosen local file.
	 *
	 * @param remoteFile the name of the remote file to be retrieved.
	 * @param localPath  the path and name of the local file. The path can be absolute or relative.
	 * @return local <tt>File</tt> object
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	public File downloadFile(String remoteFile, String localPath) throws WrappedException {
		try {
			return client.download(localPath, remoteFile);
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	/**
	 * Removes (deletes) a file from the current working directory.
	 *
	 * @param file the name of the file.
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	@Override
	public void deleteFile(String file) throws WrappedException {
		try {
			client.deleteFile(file);
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	public void setFilePermissions(String file, int permissions, boolean reset) throws WrappedException {
		try {
			client.setFilePermissions(file, permissions);
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	public void closeSession() {
		client.disconnect();
	}

	/**
	 * Determines if session is currently open.
	 *
	 * @return true if session is open, false otherwise.
	 */
	public boolean isOpen() {
		return client.isConnected();
	}

	/**
	 * Creates a new remote directory with the specified name under the current working directory.
	 *
	 * @param newDir the name of the new directory.
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	public void createDirectory(String newDir) throws WrappedException {
		try {
			client.makeDirectory(newDir);
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	public void removeFile(String file) throws WrappedException {
		try {
			client.deleteFile(file);
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	public File getLocalFile(String file) {
		return new File(client.getLocalRoot(), file);
	}

	public void changeRemoteDirectory(String dirName) throws WrappedException {
		try {
			client.changeDirectory(dirName);
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e.getCauseException());
		}
	}

	public void uploadFiles(Enumeration localFiles) throws WrappedException {
		try {
			client.uploadFiles(localFiles);
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	public void deleteDirectory(String dirName) throws WrappedException {
		try {
			client.deleteDirectory(dirName, false);
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	/**
	 * Downloads all the remote files to the local current working folder/directory.
	 *
	 * @param remoteFiles with <tt>Enumeration</tt> objects.
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	public void downloadFiles(Enumeration remoteFiles) throws WrappedException {
		try {
			client.downloadFiles(remoteFiles);
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	public void renameFile(String oldName) throws WrappedException {
		throw new WrappedException(messages[1]);
	}

	public void removeListener(EventVisitor listener) {
		listeners.removeElement(listener);
	}

	/**
	 * Moves a file on the remote server.
	 *
	 * @param newName     the new name of the file.
	 * @param toDirectory where to put it
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	@Override
	public void renameFile(String newName, String toDirectory) throws WrappedException {
		try {
			client.renameFile(newName, toDirectory);
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	/**
	 * Does nothing: the SFTP client keeps no reparse position.
	 */
	public void resetPosition() {
	}

	/**
	 * Not supported over SFTP (see {@link #downloadFileAt}); always throws a <code>WrappedException</code>.
	 *
	 * @param remoteName     the name of the remote file.
	 * @param startPositions the start position.
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	public void setResumeOffset(String remoteName, long startPositions) throws WrappedException {
		throw new WrappedException(messages[1]);
	}

	/**
	 * Uploads a local file to the current directory on the remote server, going on from the remote file's length.
	 *
	 * @param localFile  the name of the local file.
	 * @param remoteName the name of the remote name of the file to be sent.
	 * @param offset     the reparse offset.
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	public void uploadFileWithOffset(String localFile, String remoteName, long offset) throws WrappedException {
		try {
			client.upload(new File(localFile), remoteName);
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	/**
	 * Upload the <tt>File</tt> to the current remote working folder, going on from the remote file's length.
	 *
	 * @param file   <tt>File</tt> object
	 * @param offset start position
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	public void uploadFileAtOffset(File file, long offset) throws WrappedException {
		try {
			client.upload(file);
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	/**
	 * Downloads a remote file starting at the given offset.
	 *
	 * @param remoteFile the name of the file to be retrieved.
	 * @param offset     the start position.
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	public void downloadFileAt(String remoteFile, long offset) throws WrappedException {
		try {
			client.resumeDownload(remoteFile, offset);
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	/**
	 * Uploads a byte array to a given name under the current working directory.
	 *
	 * @param data            the bytes to be uploaded.
	 * @param destinationFile the destination file name.
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	public void uploadBytes(byte[] data, String destinationFile) throws WrappedException {
		try {
			client.uploadBytes(data, destinationFile);
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	public void uploadBytesWithMode(byte[] data, String destinationFile, boolean binary) throws WrappedException {
		try {
			client.uploadBytes(data, destinationFile);
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	/**
	 * Removes a local file.
	 *
	 * @param file the file to be removed.
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	public void removeLocalFile(File file) throws WrappedException {
		try {
			client.removeLocalFile(file);
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	public void uploadFile(File file, boolean preserve) throws WrappedException {
		try {
			client.upload(file);
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	/**
	 * Downloads a file to a given local file.
	 *
	 * @param remoteFile the name of the remote file.
	 * @param localPath  the name of the file on local machine. Can be an absolute or relative path.
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	public void downloadFileTo(String remoteFile, File localPath) throws WrappedException {
		try {
			client.downloadFileTo(remoteFile, localPath);
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	/**
	 * Uploads a given file to a new remote name under the current working remote directory.
	 *
	 * @param fileToSend the local file to be transferred to server.
	 * @param rename     the new name under which the remote file should be written.
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	public void uploadFileAs(File fileToSend, String rename) throws WrappedException {
		try {
			client.upload(fileToSend, rename);
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	/**
	 * Uploads a given file to a new remote name under the current working remote directory.
	 *
	 * @param fileToSend  the local file to be transferred to server.
	 * @param rename      the new name under which the remote file should be written.
	 * @param preserveModDate if the modified date should be preserved.
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	public void uploadFileAsWithMode(File fileToSend, String rename, boolean preserveModDate) throws WrappedException {
		try {
			client.upload(fileToSend, rename);
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	public void setAsciiMode(String extMask) throws WrappedException {
		throw new WrappedException(messages[1]);
	}

	public void setResume(String localFile, boolean append) throws WrappedException {
		throw new WrappedException(messages[1]);
	}

	public void loginWith(String userName, String password) throws WrappedException {
		try {
			setCredentials(userName, password);
			client.connect();
		} catch (TransferException e) {
			System.out.println(messages[0] + client.getRemoteDirectory());
			throw new WrappedException(e.getMessage(), e);
		}
	}

	/**
	 * Uploads a local file to a given remote name under the current working directory.
	 *
	 * @param localFile  the name of the local file to be sent.
	 * @param remoteName the remote name of the file to be sent.
	 * @param binary     boolean to specify binary transfer mode.
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	public void putFile(String localFile, String remoteName, boolean binary) throws WrappedException {
		try {
			client.upload(new File(localFile), remoteName);
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	/**
	 * Uploads all of the contents of a local directory to a given name under the current working directory.
	 *
	 * @param localFiles the local folder or directory to be uploaded as <tt>File</tt>.
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	public void uploadDirectory(File localFiles) throws WrappedException {
		try {
			client.uploadDirectory(localFiles, 0);
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	/**
	 * Uploads a given file, under its own name, to the current working remote directory.
	 *
	 * @param localFileToSend the file on local machine to be uploaded.
	 * @param renameToThis    the new name under which the remote file should be written.
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	public void uploadFileNamed(File localFileToSend, String renameToThis) throws WrappedException {
		try {
			client.upload(localFileToSend, renameToThis);
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	/**
	 * Uploads a given file to a new remote name under the current working remote directory.
	 *
	 * @param localFile        the name of the local file to be sent.
	 * @param attemptCount     the number of attempts.
	 * @param verifyAfterUpload if the file is verified after upload.
	 * @param remoteLocation   where on the server can we find this file
	 *
	 * @throws WrappedException if an exception occurred in the "wrapped" exception.
	 */
	public void uploadFileWithRetry(File localFile, int attemptCount, boolean verifyAfterUpload, String remoteLocation)
			throws WrappedException {
		try {
			client.uploadFileWithRetry(localFile, attemptCount, remoteLocation);
		} catch (TransferException e) {
			throw new WrappedException(e.getMessage(), e.getCauseException());
		}
	}

	public String getRemoteListing(String remoteDirUri) throws WrappedException {
		return "";
	}

	public String getLocalListing(File localDir) throws WrappedException {
		return "";
	}

	@Override
	public String uploadUnique(InputStream inputStream, String encoding) throws WrappedException {
		return "";
	}

	static Vector getListeners(SshClient sshClient) {
		return sshClient.listeners;
	}

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 56;
		}
		return chars;
	}

	// Decodes an XOR-obfuscated string with a five-byte repeating key.
	private static String xorDecode(char[] chars) {
		int len = chars.length;
		for (int i = 0; i < len; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 49;
					break;
				case 1:
					key = 124;
					break;
				case 2:
					key = 30;
					break;
				case 3:
					key = 36;
					break;
				default:
					key = 56;
					break;
			}
			chars[i] ^= key;
		}

		return new String(chars).intern();
	}
}
