package com.elrorio.archive;

import java.io.File;
import java.util.EventObject;

/**
 * <code>ZipFileEvent</code> is <code>EventObject</code> that occurs when
 * something is compressed. Specifics for that event are supported by the
 * <code>dispatch(ArchiveListener)</code> method and can also be gathered by the
 * <code>getSource</code>.
 */
public class ZipFileEvent extends EventObject {

    private static final long serialVersionUID = -2519273170492992626L;
    private File file;

    /**
     * Creates a new <code>ZipFileEvent</code>.
     *
     * @param source <code>Object</code> that created the <code>EventObject</code>.
     * @param file file that was zipped
     */
    public ZipFileEvent(Object source, File file) {
        super(source);
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public void dispatch(ArchiveListener i) {
        if (i != null) {
            i.onCompressed(this);
        }
    }
}
