package com.elrorio.inet.ftpevent;

import com.elrorio.inet.session.FtpClient;

public final class DownloadEvent extends TransferEvent {
    public DownloadEvent(FtpClient source, String fileName, String localPath, long bytesDone, long totalBytes) {
        super(source, fileName, localPath, bytesDone, totalBytes);
    }

    public void dispatch(FtpListener listener) {
        listener.download(this);
    }
}
