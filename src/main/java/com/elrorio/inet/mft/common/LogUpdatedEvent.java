package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Fired when a new record has been added to the log
 *
 * @see LogUpdatedHandler
 */

public final class LogUpdatedEvent extends AbstractDomainEvent {

    // fields ------------------------------------------------------------------

    private final TransferRecord record;

    /**
     * Constructs a new LogUpdatedEvent with the given values.
     */
    public LogUpdatedEvent(EventContext context, TransferRecord record) {
        super(context);
        Assert.notNull(record);
        this.record = record;
    }

    /**
     * Returns the log record.
     */
    public TransferRecord getRecord() {
        return record;
    }

    // convenience methods -----------------------------------------------------

    /**
     * Gets the date of the logged record.
     */
    public long getDate() {
        return record.getCreatedDate().getTime();
    }

    /**
     * Returns the server IP address.
     */
    public String getServerIP() {
        return record.getName();
    }

    /**
     * Returns the server port number.
     */
    public int getServerPort() {
        return record.getStatus();
    }

    /**
     * Returns the IP address of the client.
     */
    public String getClientIP() {
        return record.getOwner();
    }

    /**
     * Returns the client port number.
     */
    public int getClientPort() {
        return record.getPriority();
    }

    /**
     * Returns the client request.
     */
    public String getClientRequest() {
        return record.getHost();
    }

    /**
     * Returns the client message.
     */
    public String getClientMessage() {
        return record.getPath();
    }

    /**
     * Returns the username.
     */
    public String getUsername() {
        return record.getComment();
    }

    /**
     * Returns the server status.
     */
    public String getServerStatus() {
        return record.getTarget();
    }

    /**
     * Returns the server message.
     */
    public String getServerMessage() {
        return record.getReason();
    }

    /**
     * Returns the number of inbound bytes.
     */
    public long getInboundBytes() {
        return record.getStartOffset();
    }

    /**
     * Returns the number of outbound bytes.
     */
    public long getOutboundBytes() {
        return record.getEndOffset();
    }

    // AbstractDomainEvent implementation --------------------------------------

    /**
     * {@inheritDoc}
     */
    protected void accept(EventHandler handler) {
        ((LogUpdatedHandler) handler).onLogUpdated(this);
    }
}
