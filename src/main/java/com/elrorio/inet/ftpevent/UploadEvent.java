/*
 * Transfer event marking an upload; all its data lives in TransferEvent, and dispatch sends the
 * event to the listener's upload method.
 */
package com.elrorio.inet.ftpevent;

import com.elrorio.inet.session.SftpClient;

public final class UploadEvent extends TransferEvent {
    public UploadEvent(SftpClient source, String fileName, String localPath, long bytesDone, long totalBytes) {
        super(source, fileName, localPath, bytesDone, totalBytes);
    }

    public void dispatch(FtpListener listener) {
        listener.upload(this);
    }
}
