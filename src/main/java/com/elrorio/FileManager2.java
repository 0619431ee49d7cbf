package com.elrorio;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;

/**
 * A client for a remote file system (FTP, FTPS, SFTP or WebDAV) as the
 * synchronization tasks and the server's remote resources use it.
 */
public interface FileManager2 {

    void connect() throws WrappedException;

    void disconnect() throws WrappedException;

    boolean isConnected();

    void setTimeout(int timeout);

    void setPort(int port);

    /**
     * Turns passive transfers on or off, where the protocol has them.
     */
    void setEnabled(boolean enabled);

    void setDebug(boolean debug);

    void setDebugStream(PrintStream out);

    PrintStream getLogStream();

    String getDir() throws WrappedException;

    void setDir(String dir) throws WrappedException;

    /**
     * @return the entries of the current remote directory, as {@link FileEntry3} objects.
     */
    Enumeration getDirListing() throws WrappedException;

    /**
     * @return the names of the entries of the current remote directory, as strings.
     */
    Enumeration getNameListing() throws WrappedException;

    long getFilesize(String file) throws WrappedException;

    Date getFileTimestamp(String file) throws WrappedException;

    void setFileTimestamp(String file, Date date) throws WrappedException;

    InputStream getInputStream(String file, long offset) throws WrappedException;

    OutputStream getOutputStream(String file, long offset, boolean append) throws WrappedException;

    /**
     * Uploads the stream under a remote name not yet taken in the current directory.
     *
     * @return the remote name
     */
    String uploadUnique(InputStream in, String name) throws WrappedException;

    void makeDir(String dir) throws WrappedException;

    void deleteDir(String dir) throws WrappedException;

    void deleteDir(String dir, boolean recursive) throws WrappedException;

    void deleteFile(String file) throws WrappedException;

    void renameFile(String from, String to) throws WrappedException;
}
