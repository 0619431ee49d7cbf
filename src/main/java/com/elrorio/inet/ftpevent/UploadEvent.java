package com.elrorio.inet.ftpevent;

import com.elrorio.inet.session.FtpClient;

public final class UploadEvent extends TransferEvent {
    public UploadEvent(FtpClient source, String fileName, String localPath, long bytesDone, long totalBytes) {
        super(source, fileName, localPath, bytesDone, totalBytes);
    }

    public void dispatch(FtpListener listener) {
        listener.upload(this);
    }
}
