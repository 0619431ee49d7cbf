package com.elrorio;

import java.util.Date;

/**
 * Contains information about a single file object within a
 * directory listing.
 */
public class FileEntry3 {

    ///////////////////////////////////////////////////////////////////////////
    // Private data
    ///////////////////////////////////////////////////////////////////////////
    private String name;
    private String path;
    private boolean directory;
    private boolean link;
    private long size;
    private Date modified;
    private boolean readable = true;
    private boolean writable = true;

    ///////////////////////////////////////////////////////////////////////////
    // Public methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Returns true if the current file entry represents a directory.
     *
     * @return boolean
     */
    public boolean isDirectory() {
        return directory;
    }

    /**
     * Returns the name associated with the file entry.
     *
     * @return the entry name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the size of the file represented by this entry.
     *
     * @return the size of the current file entry
     */
    public long getSize() {
        return size;
    }

    /**
     * Returns true if the current file entry represents a link.
     *
     * @return true if the current file entry represents a link.
     */
    public boolean isLink() {
        return link;
    }

    /**
     * Returns the path associated with the file entry.
     *
     * @return the file path
     */
    public String getPath() {
        return path;
    }

    /**
     * Returns true if the name of the current file entry starts with a dot.
     *
     * @return true if the current file is hidden
     */
    public boolean isHidden() {
        return name.startsWith(".");
    }

    public boolean isReadable() {
        return readable;
    }

    public void setReadable(boolean readable2) {
        readable = readable2;
    }

    public boolean isWritable() {
        return writable;
    }

    public void setWritable(boolean writeable2) {
        writable = writeable2;
    }

    protected void setDirectory(boolean dir) {
        this.directory = dir;
    }

    protected void setName(String name) {
        this.name = name;
    }

    protected void setSize(long sz) {
        this.size = sz;
    }

    protected void setLink(boolean link) {
        this.link = link;
    }

    protected void setPath(String path) {
        this.path = path;
    }

    protected void setModified(Date modified) {
        this.modified = modified;
    }

    public Date getModified() {
        return modified;
    }

}
