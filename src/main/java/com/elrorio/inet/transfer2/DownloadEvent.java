/*
 * Download case of FileTransferEvent; dispatch routes it to TransferListener.download.
 */
package com.elrorio.inet.transfer2;

import com.elrorio.inet.transfer.ScpClient;

public final class DownloadEvent extends FileTransferEvent {

    public DownloadEvent(ScpClient protocol, String name, long size, long position) {
        super(protocol, name, size, position);
    }

    public void dispatch(TransferListener listener) {
        listener.download(this);
    }
}
