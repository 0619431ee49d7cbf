package com.elrorio;

import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Transfers the entries of a synchronization's transfer list between the site and the local
 * directory, on a session of its own.
 */
public class TransferWorker extends InterruptibleThread {

    private final ConnectionProfile site;
    private final File localDir;
    private final Vector items;
    private final int mode;
    private final TransferManager settings;
    private final FileManager2 session;
    private CryptoException error;

    /**
     * @param mode <code>1</code> to download from the site, <code>0</code> to upload to it
     * @throws WrappedException if no client can be made for the site
     */
    public TransferWorker(ThreadGroup group, String name, ConnectionProfile site, File localDir,
                          Vector items, int mode, TransferManager settings) throws WrappedException {
        super(group, name);
        this.site = site;
        this.localDir = localDir;
        this.items = items;
        this.mode = mode;
        this.settings = settings;
        this.session = site.createClient();
    }

    /**
     * Connects the session.
     */
    public void prepare() throws CryptoException {
        try {
            session.setEnabled(settings.isEnabled());
            session.connect();
        } catch (WrappedException exc) {
            throw new CryptoException(exc.getMessage(), exc);
        }
    }

    /**
     * Transfers each entry of the list on this worker's thread, trying each as often as the
     * settings allow, and disconnects. Interrupting the worker's thread group stops it.
     */
    public void transfer() throws CryptoException {
        start();
        try {
            join();
        } catch (InterruptedException exc) {
            interrupt();
            throw new CryptoException(exc);
        }
        if (error != null) {
            throw error;
        }
    }

    public void run() {
        try {
            for (int i = 0; i < items.size(); i++) {
                checkInterrupted();
                transfer((FileEntry2) items.elementAt(i));
            }
            settings.fireStateEvent(new IntValue(items.size()));
        } catch (CryptoException exc) {
            error = exc;
        } finally {
            try {
                session.disconnect();
            } catch (WrappedException exc) {
                settings.log(exc.getMessage());
            }
        }
    }

    private void transfer(FileEntry2 entry) throws CryptoException {
        String remotePath = site.getRemoteDir() + entry.getPath();
        File localFile = new File(localDir, entry.getPath());
        long start = System.currentTimeMillis();
        long length = 0;
        for (int retry = 1; ; retry++) {
            try {
                if (!session.isConnected()) {
                    session.connect();
                }
                length = mode == 1 ? download(entry, remotePath, localFile)
                        : upload(entry, remotePath, localFile);
                break;
            } catch (Exception exc) {
                if (retry >= settings.getRetryCount()) {
                    settings.fireResultEvent(new FileInfo2(entry.getName(), entry.getPath(), start,
                            System.currentTimeMillis(), 1));
                    throw new CryptoException(exc.getMessage() + " " + remotePath, exc);
                }
                try {
                    session.disconnect();
                } catch (Exception exc2) {
                }
            }
        }
        settings.fireResultEvent(new FileInfo2(entry.getName(), entry.getPath(), start,
                System.currentTimeMillis(), 0));
        settings.fireTransferEvent(new SyncEvent(entry.getName(), localFile.getPath(),
                entry.isDirectory() ? SyncEvent.DIR_TYPE : SyncEvent.NAME_TYPE, -1, -1, 0, length,
                session));
    }

    private long download(FileEntry2 entry, String remotePath, File localFile) throws Exception {
        if (entry.isDirectory()) {
            localFile.mkdirs();
            return 0;
        }
        localFile.getParentFile().mkdirs();
        InputStream in = session.getInputStream(remotePath, 0);
        OutputStream out = null;
        try {
            out = new FileOutputStream(localFile);
            return IOTools.copy(in, out);
        } finally {
            IOTools.close(out);
            IOTools.close(in);
        }
    }

    private long upload(FileEntry2 entry, String remotePath, File localFile) throws Exception {
        if (entry.isDirectory()) {
            try {
                session.makeDir(remotePath);
            } catch (WrappedException exc) {
                // the directory may be there already
                session.setDir(remotePath);
            }
            return 0;
        }
        InputStream in = new FileInputStream(localFile);
        OutputStream out = null;
        try {
            out = session.getOutputStream(remotePath, 0, false);
            return IOTools.copy(in, out);
        } finally {
            IOTools.close(out);
            IOTools.close(in);
        }
    }
}
