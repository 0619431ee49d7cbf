package com.elrorio;

/**
 * Tells how far the transfer of a file has come.
 */
public class ProgressEvent2 extends KeyEvent2 {

    private String fileName;
    private String folder;
    private long offset;
    private long bytes;
    private long totalBytes;

    public ProgressEvent2(Object source, String fileName, String folder,
            long offset, long bytes, long totalBytes) {
        super(source);
        this.fileName = fileName;
        this.folder = folder;
        this.offset = offset;
        this.bytes = bytes;
        this.totalBytes = totalBytes;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFolder() {
        return folder;
    }

    public long getOffset() {
        return offset;
    }

    public long getBytes() {
        return bytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void dispatch(EventVisitor visitor) {
        if (visitor != null) {
            visitor.visit(this);
        }
    }
}
