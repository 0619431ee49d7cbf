/*
 * Callback set for transfer events; each SessionEvent subclass's dispatch calls one of these.
 */
package com.elrorio.inet.transfer2;

public interface TransferListener {

	void connected(ConnectedEvent event);
	void disconnected(DisconnectedEvent event);
	void download(DownloadEvent event);
	void upload(UploadEvent event);
    void progress(ProgressEvent event);
}
