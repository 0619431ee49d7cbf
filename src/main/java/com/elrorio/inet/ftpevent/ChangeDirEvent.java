/*
 * Event carrying the directory path of a change-directory action from an SftpClient; dispatch
 * hands it to the listener's changeDir handler.
 */
package com.elrorio.inet.ftpevent;

import com.elrorio.inet.session.SftpClient;

public final class ChangeDirEvent extends FtpEvent {
    private String path;

    public ChangeDirEvent(SftpClient source, String path) {
        super(source);
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    public void dispatch(FtpListener listener) {
        listener.changeDir(this);
    }
}
