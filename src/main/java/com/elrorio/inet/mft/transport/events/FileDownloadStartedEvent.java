/*
 * Records that a download began. The constructor takes no success argument and always passes true
 * to the base, so isSuccess is always true.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventHandler;

public final class FileDownloadStartedEvent extends AbstractFileSystemEvent {
    public FileDownloadStartedEvent(Domain domain, String serverIP, int serverPort, String clientIP, int clientPort, String username, String name, String currentDir, String localPath) {
        super(domain, serverIP, serverPort, clientIP, clientPort, username, name, currentDir, localPath, true);
    }

    /**
     * The handler must implement FileDownloadStartedEvent.Handler, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(FileDownloadStartedEvent fileDownloadStartedEvent);
    }
}
