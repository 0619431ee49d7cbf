package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Fired to indicate that a file was uploaded to an external server.
 *
 * @see ExternalFileUploadHandler
 */

public final class ExternalFileUploadEvent extends AbstractDomainEvent {

    // fields ------------------------------------------------------------------

    private final String serverIP;

    private final int serverPort;

    private final String name;

    private final String localPath;

    private final long bytes;

    private final boolean attachment;

    // constructors ------------------------------------------------------------

    /**
     * Constructs a new ExternalFileUploadEvent with the given information.
     */
    public ExternalFileUploadEvent(Domain domain,
                                   String serverIP,
                                   int serverPort,
                                   String name,
                                   String localPath,
                                   long bytes,
                                   boolean attachment) {
        super(domain);
        Assert.notNull(serverIP);
        this.serverIP = serverIP;
        this.serverPort = serverPort;
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(localPath);
        this.localPath = localPath;
        this.bytes = bytes;
        this.attachment = attachment;
    }

    // ExternalFileUploadEvent specific methods ----------------------------

    /**
     * Gets the ip of the server to which the file was uploaded.
     */
    public String getServerIP() {
        return serverIP;
    }

    /**
     * Gets the port on the server to which the file was uploaded.
     */
    public int getServerPort() {
        return serverPort;
    }

    /**
     * Gets the name of the file that was uploaded.
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the local path from which the file was uploaded.
     */
    public String getLocalPath() {
        return localPath;
    }

    /**
     * Returns the number of bytes transferred.
     */
    public long getBytes() {
        return bytes;
    }

    /**
     * Returns whether the file was transferred as an attachment.
     */
    public boolean isAttachment() {
        return attachment;
    }

    // AbstractDomainEvent overrides -------------------------------------------

    /**
     * {@inheritDoc}
     */
    protected void accept(EventHandler handler) {
        ((ExternalFileUploadHandler) handler).handle(this);
    }
}
