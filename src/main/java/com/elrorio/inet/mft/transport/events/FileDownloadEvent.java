/*
 * Records a finished or failed download with the number of bytes moved. The success flag comes
 * from the caller, unlike the started and aborted events.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventHandler;

public final class FileDownloadEvent extends AbstractFileSystemEvent {
    private final long bytes;

    public FileDownloadEvent(Domain domain, String serverIP, int serverPort, String clientIP, int clientPort, String username, String name, String currentDir, String localPath, long bytes, boolean success) {
        super(domain, serverIP, serverPort, clientIP, clientPort, username, name, currentDir, localPath, success);
        // Stored as given: there is no check that it is non-negative.
        this.bytes = bytes;
    }

    public long getBytes() {
        return bytes;
    }

    /**
     * The handler must implement FileDownloadEvent.Handler, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(FileDownloadEvent fileDownloadEvent);
    }
}
