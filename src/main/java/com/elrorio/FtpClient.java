package com.elrorio;

import com.elrorio.inet.ftp.FtpFile;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.KeyStore;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * File transfer client over FTP that delegates its operations to
 * {@link com.elrorio.inet.client.FtpClient} and wraps its exceptions in {@link WrappedException}.
 */
public class FtpClient implements FileManager2 {

    protected final com.elrorio.inet.client.FtpClient client;

    public FtpClient(String host, String username, String password) {
        this(host, username, password, 21);
    }

    public FtpClient(String host, String username, String password, int port) {
        client = new com.elrorio.inet.client.FtpClient(host, username, password, port);
    }

    public void connect() throws WrappedException {
        try {
            client.connectAndLogin();
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    public void disconnect() {
        client.closeSession();
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public void setTimeout(int timeout) {
        client.setTimeoutMs(timeout);
    }

    public void setPort(int port) {
        client.setDataPort(port);
    }

    public void setEnabled(boolean passive) {
        client.setSecure(passive);
    }

    public void setDebug(boolean debug) {
        client.setDebugLogging(debug);
    }

    public void setDebugStream(PrintStream out) {
        client.setDebugStream(out);
    }

    public PrintStream getLogStream() {
        return client.getDebugStream();
    }

    /**
     * Sets the keys the client shows the server in a secure connection.
     */
    public void setClientKeyStore(KeyStore keyStore, String password) throws WrappedException {
        try {
            client.setKeyStore(keyStore, password);
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    public String getDir() throws WrappedException {
        try {
            return client.parsePwd();
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    public void setDir(String dir) throws WrappedException {
        try {
            client.changeDir(dir);
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    public Enumeration getDirListing() throws WrappedException {
        try {
            Vector entries = new Vector();
            for (Enumeration e = client.listCurrentDir(); e.hasMoreElements(); ) {
                FtpFile file = (FtpFile) e.nextElement();
                FileEntry3 entry = new FileEntry3();
                entry.setName(file.getName());
                entry.setDirectory(file.isDirectory());
                entry.setLink(file.isLink());
                entry.setSize(file.getSize());
                entries.addElement(entry);
            }
            return entries.elements();
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    public Enumeration getNameListing() throws WrappedException {
        try {
            return client.listRoot();
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    public long getFilesize(String file) throws WrappedException {
        try {
            return client.getSizeValue(file);
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    public Date getFileTimestamp(String file) throws WrappedException {
        try {
            return client.getDateValue(file);
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    public void setFileTimestamp(String file, Date date) throws WrappedException {
        try {
            client.sendCommandWithDateUtc(file, date);
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    public InputStream getInputStream(String file, long offset) throws WrappedException {
        try {
            return client.openInputStream(file, offset);
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    public OutputStream getOutputStream(String file, long offset, boolean append) throws WrappedException {
        try {
            return client.openOutputStream(file, offset, append);
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    public String uploadUnique(InputStream in, String name) throws WrappedException {
        try {
            return client.readStream(in, name);
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    public void makeDir(String dir) throws WrappedException {
        try {
            client.makeRemoteDir(dir);
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    public void deleteDir(String dir) throws WrappedException {
        deleteDir(dir, false);
    }

    public void deleteDir(String dir, boolean recursive) throws WrappedException {
        try {
            client.changeOrCreateDir(dir, recursive);
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    public void deleteFile(String file) throws WrappedException {
        try {
            client.removeRemoteFile(file);
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    public void renameFile(String from, String to) throws WrappedException {
        try {
            client.renameRemote(from, to);
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    /**
     * @return the checksum the server reports for a remote file
     */
    public String getRemoteChecksum(String file) throws WrappedException {
        try {
            return client.getFileSize(file);
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    /**
     * @return the checksum of a local file, in the form the server reports it
     */
    public String getLocalChecksum(File file) throws WrappedException {
        try {
            return client.hashFile(file);
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }
}
