package com.elrorio;

/**
 * Tells that a remote file was moved or renamed.
 */
public class FileMovedEvent2 extends KeyEvent2 {

    private String from;
    private String to;
    private String folder;

    public FileMovedEvent2(Object source, String from, String to, String folder) {
        super(source);
        this.from = from;
        this.to = to;
        this.folder = folder;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getFolder() {
        return folder;
    }

    public void dispatch(EventVisitor visitor) {
        if (visitor != null) {
            visitor.visit(this);
        }
    }
}
