package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Fired when the download quota for a user has been exceeded
 *
 * @see FileDownloadQuotaExceededHandler
 */

public class FileDownloadQuotaExceededEvent extends AbstractDomainEvent {

    // fields ------------------------------------------------------------------

    private final long quota;

    private final String source;

    private final String username;

    /**
     * Constructs a new FileDownloadQuotaExceededEvent
     */
    public FileDownloadQuotaExceededEvent(EventContext context,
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
     * Returns the source attempting to download files.
     */
    public String getSource() {
        return source;
    }

    /**
     * Returns the username attempting to download files.
     */
    public String getUsername() {
        return username;
    }

    // AbstractDomainEvent implementation --------------------------------------

    /**
     * {@inheritDoc}
     */
    protected void accept(EventHandler handler) {
        ((FileDownloadQuotaExceededHandler) handler).onFileDownloadQuotaExceeded(
                this);
    }
}
