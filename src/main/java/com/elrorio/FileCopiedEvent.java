package com.elrorio;

import java.util.EventObject;

/**
 * Tells that a local file was copied.
 */
public class FileCopiedEvent extends EventObject {

    private String sourcePath;
    private String targetPath;

    public FileCopiedEvent(Object source, String sourcePath, String targetPath) {
        super(source);
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
    }

    /**
     * @return the path of the copied file
     */
    public Object getSource() {
        return sourcePath;
    }

    /**
     * @return the path of the copy
     */
    public String getTarget() {
        return targetPath;
    }
}
