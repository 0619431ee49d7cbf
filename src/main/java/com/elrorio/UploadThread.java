/*
 * Runs on its own thread to send whatever arrives through a PipedInputStream to a remote path via
 * the client's putMethod.
 */
package com.elrorio;

import com.elrorio.util.IOTools;

import java.io.PipedInputStream;

class UploadThread extends Thread {

    private final String remotePath;
    private final PipedInputStream pipe;
    private final long length;
    private final WebdavFileManager client;

    UploadThread(WebdavFileManager c, String path, PipedInputStream in, long l) {
        super();
        client = c;
        remotePath = path;
        pipe = in;
        length = l;
    }

    public void run() {
        try {
            // Upload exceptions are swallowed, and the pipe is always closed, so a writer still
            // feeding it fails on its next write.
            WebdavFileManager.getResource2(client).putMethod(remotePath, pipe);
        }
        catch (Exception e) {
        }
        finally {
            IOTools.close(pipe);
        }
    }
}
