package com.elrorio;

import com.elrorio.util.IOTools;

import java.io.PipedInputStream;

class UploadThread extends Thread {

    private final String remotePath;
    private final PipedInputStream pipe;
    private final long length;
    private final ApplicationFileStore client;

    UploadThread(ApplicationFileStore c, String path, PipedInputStream in, long l) {
        super();
        client = c;
        remotePath = path;
        pipe = in;
        length = l;
    }

    public void run() {
        try {
            ApplicationFileStore.getResource2(client).putMethod(remotePath, pipe, length);
        }
        catch (Exception e) {
        }
        finally {
            IOTools.close(pipe);
        }
    }
}
