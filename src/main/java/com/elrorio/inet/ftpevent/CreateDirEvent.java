/*
 * Event describing a directory creation as two separate strings, the parent directory and the new
 * directory's name, which a listener joins itself if it needs a full path; dispatch forwards it to
 * createDir.
 */
package com.elrorio.inet.ftpevent;

import com.elrorio.inet.session.SftpClient;

public final class CreateDirEvent extends FtpEvent {
    private String parentDir;
    private String dirName;

    public CreateDirEvent(SftpClient source, String parentDir, String dirName) {
        super(source);
        this.parentDir = parentDir;
        this.dirName = dirName;
    }

    public String getParentDir() {
        return this.parentDir;
    }

    public String getDirName() {
        return this.dirName;
    }

    public void dispatch(FtpListener listener) {
        listener.createDir(this);
    }
}
