/*
 * Records a user's attempt to delete a file. All state, including the success flag, goes to the
 * file-system base; this class adds only dispatch to its own Handler.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventHandler;

public final class FileDeleteEvent extends AbstractFileSystemEvent {
    public FileDeleteEvent(Domain domain, String serverIP, int serverPort, String clientIP, int clientPort, String username, String name, String currentDir, String localPath, boolean success) {
        super(domain, serverIP, serverPort, clientIP, clientPort, username, name, currentDir, localPath, success);
    }

    /**
     * The handler must implement FileDeleteEvent.Handler, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(FileDeleteEvent fileDeleteEvent);
    }
}
