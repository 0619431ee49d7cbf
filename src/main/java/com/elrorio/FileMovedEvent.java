package com.elrorio;

import java.util.EventObject;

/**
 * Tells that a local file was moved.
 */
public class FileMovedEvent extends EventObject {

    private String sourcePath;
    private String targetPath;

    public FileMovedEvent(Object source, String sourcePath, String targetPath) {
        super(source);
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
    }

    /**
     * @return the path of the file before the move
     */
    public Object getSource() {
        return sourcePath;
    }

    /**
     * @return the path of the file after the move
     */
    public String getTarget() {
        return targetPath;
    }
}
