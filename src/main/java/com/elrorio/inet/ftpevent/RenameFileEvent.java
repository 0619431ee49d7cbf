/*
 * Event describing a rename within one directory, given as the directory path plus the old and new
 * names; dispatch forwards it to renameFile. No field is checked, so any of the three may be null.
 */
package com.elrorio.inet.ftpevent;

import com.elrorio.inet.session.SftpClient;

public final class RenameFileEvent extends FtpEvent {
    private String path;
    private String oldName;
    private String newName;

    public RenameFileEvent(SftpClient source, String path, String oldName, String newName) {
        super(source);
        this.path = path;
        this.oldName = oldName;
        this.newName = newName;
    }

    public String getPath() {
        return this.path;
    }

    public String getOldName() {
        return this.oldName;
    }

    public String getNewName() {
        return this.newName;
    }

    public void dispatch(FtpListener listener) {
        listener.renameFile(this);
    }
}
