/*
 * Records a user's attempt to rename a file. The base name field holds the old name, and this
 * class adds the new name.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class FileRenameEvent extends AbstractFileSystemEvent {
    private final String newName;

    public FileRenameEvent(Domain domain, String serverIP, int serverPort, String clientIP, int clientPort, String username, String name, String currentDir, String localPath, String newName, boolean success) {
        super(domain, serverIP, serverPort, clientIP, clientPort, username, name, currentDir, localPath, success);
        // Only newName is checked for null here; the old name passes to the base unchecked.
        Assert.notNull(newName);
        this.newName = newName;
    }

    public String getNewName() {
        return newName;
    }

    /**
     * The handler must implement FileRenameEvent.Handler, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(FileRenameEvent fileRenameEvent);
    }
}
