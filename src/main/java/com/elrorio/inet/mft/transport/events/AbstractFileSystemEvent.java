/*
 * Carries what every event about one file or directory action holds: the user name, the item name,
 * the current directory, the local path and a success flag. These sit beside the connection
 * endpoints kept by the transport base. Subclasses add only their own fields and the dispatch to
 * their handler.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.mft.common.Domain;

import java.io.File;

public abstract class AbstractFileSystemEvent extends AbstractTransportEvent {
    private final String username;
    private final String name;
    private final String currentDir;
    private final String localPath;
    private final boolean success;

    protected AbstractFileSystemEvent(Domain domain, String serverIP, int serverPort, String clientIP, int clientPort, String username, String name, String currentDir, String localPath, boolean success) {
        super(domain, serverIP, serverPort, clientIP, clientPort);
        this.username = username;
        this.name = name;
        this.currentDir = currentDir;
        this.localPath = localPath;
        this.success = success;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getCurrentDir() {
        return currentDir;
    }

    public String getLocalPath() {
        return localPath;
    }

    /**
     * Example: "/data/in/a.txt" gives "/data/in". A local path with no separator, such as "a.txt",
     * makes File.getParent return null. A non-local event gives "".
     */
    public String getLocalDir() {
        return isLocal() ? new File(localPath).getParent() : "";
    }

    /**
     * An empty local path marks a non-local event; localPath must be non-null, because both this
     * method and getLocalDir call it without a check.
     */
    public boolean isLocal() {
        return localPath.length() > 0;
    }

    public boolean isSuccess() {
        return success;
    }
}
