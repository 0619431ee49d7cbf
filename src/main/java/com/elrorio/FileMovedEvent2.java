package com.elrorio;

/**
 * Tells that a remote file was moved or renamed.
 */
public class FileMovedEvent2 extends KeyEvent2 {

    public FileMovedEvent2(Object source, String from, String to, String folder) {
        super(source);
    }

    public void dispatch(EventVisitor visitor) {
        if (visitor != null) {
            visitor.visit(this);
        }
    }
}
