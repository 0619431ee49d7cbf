package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Fired when the transfer quota for a user has been exceeded
 *
 * @see FileTransferQuotaExceededHandler
 */

public class FileTransferQuotaExceededEvent extends AbstractDomainEvent {

    // fields ------------------------------------------------------------------

    private final long quota;

    private final String source;

    private final String username;

    /**
     * Constructs a new FileTransferQuotaExceededEvent.
     */
    public FileTransferQuotaExceededEvent(EventContext context,
                                          long quota,
                                          String source,
                                          String username) {
        super(context);
        this.quota = quota;
        Assert.notNull(source);
        this.source = source;
        Assert.notNull(username);
        this.username = username;
    }

    /**
     * Returns the quota that was exceeded.
     */
    public long getQuota() {
        return quota;
    }

    /**
     * Returns the source attempting to transfer files.
     */
    public String getSource() {
        return source;
    }

    /**
     * Returns the username attempting to transfer files.
     */
    public String getUsername() {
        return username;
    }

    // AbstractDomainEvent implementation --------------------------------------

    /**
     * {@inheritDoc}
     */
    protected void accept(EventHandler handler) {
        ((FileTransferQuotaExceededHandler) handler).onFileTransferQuotaExceeded(
                this);
    }
}
