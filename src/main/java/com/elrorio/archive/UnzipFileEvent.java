package com.elrorio.archive;

import java.io.File;
import java.util.EventObject;

public class UnzipFileEvent extends EventObject {

    private static final long serialVersionUID = -2669016231815638504L;
    private File file;

    /**
     * Creates a new <code>UnzipFileEvent</code>.
     *
     * @param source <code>Object</code> that created the <code>EventObject</code>.
     * @param file file that was unzipped
     */
    public UnzipFileEvent(Object source, File file) {
        super(source);
        this.file = file;
    }

    public File getFile() {
        return file;
    }
    
    public void dispatch(ArchiveListener i) {
        if (i != null) {
            i.onDecompressed(this);
        }
    }

}
