package org.apache.webdav.lib;

import java.util.EventObject;

/**
 * Stand-in for the progress event of a WebDAV client library (see {@link WebdavListener}): how
 * many bytes of a file have been transferred.
 */
public class WebdavProgressEvent extends EventObject {

    private final String fileName;
    private final long bytes;
    private final long totalBytes;

    public WebdavProgressEvent(Object source, String fileName, long bytes, long totalBytes) {
        super(source);
        this.fileName = fileName;
        this.bytes = bytes;
        this.totalBytes = totalBytes;
    }

    public String getFileName() {
        return fileName;
    }

    public long getBytes() {
        return bytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
