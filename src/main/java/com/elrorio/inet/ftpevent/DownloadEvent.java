/*
 * Transfer event marking a download; file name, local path and byte counts all live in
 * TransferEvent, and dispatch sends the event to the listener's download method.
 */
package com.elrorio.inet.ftpevent;

import com.elrorio.inet.session.SftpClient;

public final class DownloadEvent extends TransferEvent {
    public DownloadEvent(SftpClient source, String fileName, String localPath, long bytesDone, long totalBytes) {
        super(source, fileName, localPath, bytesDone, totalBytes);
    }

    public void dispatch(FtpListener listener) {
        listener.download(this);
    }
}
