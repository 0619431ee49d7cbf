/*
 * Records a user's change of working directory. It holds the path before and after the change,
 * each as the client sees it and as a local path, plus whether the change succeeded. It keeps its
 * own user and path fields instead of extending the file-system base.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class DirectoryChangeEvent extends AbstractTransportEvent {
    private final String username;
    private final String path;
    private final String localPath;
    private final String newPath;
    private final String newLocalPath;
    private final boolean success;

    public DirectoryChangeEvent(Domain domain, String serverIP, int serverPort, String clientIP, int clientPort, String username, String path, String localPath, String newPath, String newLocalPath, boolean success) {
        super(domain, serverIP, serverPort, clientIP, clientPort);
        this.username = username;
        // All four paths are checked for null, which lets isLocal call length on localPath
        // directly; username is not checked.
        Assert.notNull(path);
        this.path = path;
        Assert.notNull(localPath);
        this.localPath = localPath;
        Assert.notNull(newPath);
        this.newPath = newPath;
        Assert.notNull(newLocalPath);
        this.newLocalPath = newLocalPath;
        this.success = success;
    }

    public String getUsername() {
        return username;
    }

    public String getPath() {
        return path;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getNewPath() {
        return newPath;
    }

    public String getNewLocalPath() {
        return newLocalPath;
    }

    /**
     * Only the old local path is tested, and an empty string means non-local; newLocalPath plays
     * no part.
     */
    public boolean isLocal() {
        return localPath.length() > 0;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * The handler must implement DirectoryChangeEvent.Handler, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(DirectoryChangeEvent directoryChangeEvent);
    }
}
