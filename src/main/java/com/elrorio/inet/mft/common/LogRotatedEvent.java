package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Fired when a log has been rotated, carrying the old and new log paths
 *
 * @see LogRotatedHandler
 */
public final class LogRotatedEvent extends AbstractDomainEvent {

    // fields ------------------------------------------------------------------

    private final String oldPath;

    private final String newPath;

    /**
     * Constructs a new LogRotatedEvent with the given information.
     */
    public LogRotatedEvent(EventContext context, String oldPath, String newPath) {
        super(context);
        Assert.notNull(oldPath);
        this.oldPath = oldPath;
        Assert.notNull(newPath);
        this.newPath = newPath;
    }

    /**
     * Returns the path of the log that was rotated.
     */
    public String getOldPath() {
        return oldPath;
    }

    /**
     * Returns the path of the current log.
     */
    public String getNewPath() {
        return newPath;
    }

    // AbstractDomainEvent implementation --------------------------------------

    /**
     * {@inheritDoc}
     */
    protected void accept(EventHandler handler) {
        ((LogRotatedHandler) handler).onLogRotated(this);
    }
}
