/*
 * Event describing a file removal as the parent directory and the file name, kept as two strings
 * that a listener must join itself to get a full path; dispatch forwards it to deleteFile.
 */
package com.elrorio.inet.ftpevent;

import com.elrorio.inet.session.SftpClient;

public final class DeleteFileEvent extends FtpEvent {
    private String parentDir;
    private String fileName;

    public DeleteFileEvent(SftpClient source, String parentDir, String fileName) {
        super(source);
        this.parentDir = parentDir;
        this.fileName = fileName;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getParentDir() {
        return this.parentDir;
    }

    public void dispatch(FtpListener listener) {
        listener.deleteFile(this);
    }
}
