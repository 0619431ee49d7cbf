/*
 * Event that carries either a source and target File pair or a MailMessage; the constructor used
 * decides which fields are set, and the getters for the other fields return null.
 */
package com.elrorio;

import com.elrorio.inet.MailMessage;

import java.io.File;
import java.util.EventObject;

public class FileSelectionEvent extends EventObject {

    private MailMessage userInterface;
    private File targetFile;
    private File sourceFile;
    /**
     * Public mutable static shared by all instances; nothing in this class reads or changes it.
     */
    public static int counter = 0;

    protected FileSelectionEvent(File source, File target) {
        super(source);
        sourceFile = source;
        targetFile = target;
    }

    protected FileSelectionEvent(MailMessage source) {
        super(source);
        userInterface = source;
    }

    public File getTargetFile() {
        return targetFile;
    }

    public MailMessage getUserInterface() {
        return userInterface;
    }

    public File getSourceFile() {
        return sourceFile;
    }
}
