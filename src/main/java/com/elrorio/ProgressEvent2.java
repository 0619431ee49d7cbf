package com.elrorio;

/**
 * Tells how far the transfer of a file has come.
 */
public class ProgressEvent2 extends KeyEvent2 {

    public ProgressEvent2(Object source, String fileName, String folder,
            long offset, long bytes, long totalBytes) {
        super(source);
    }

    public void dispatch(EventVisitor visitor) {
        if (visitor != null) {
            visitor.visit(this);
        }
    }
}
