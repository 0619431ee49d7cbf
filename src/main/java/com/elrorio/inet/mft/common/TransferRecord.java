/*
 * Mutable record of one transfer, holding its sequence number, creation time, name, status, owner,
 * priority, host, path, target, comment, reason and a start-to-end offset range. The no-argument
 * constructor stamps the current time and marks the status and both offsets as unset. The copy
 * constructor takes every field from another record. Setters store any value except a null
 * creation date.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.util.Date;

public final class TransferRecord {

    public static final int STATUS_NONE = 0;
    /**
     * Sentinel held by both offsets until a setter replaces it; -1 sets it apart from any
     * non-negative offset.
     */
    public static final long UNSET_VALUE = -1L;

    /**
     * Stays 0 in a new record until setSequence is called; only the copy constructor assigns it
     * otherwise.
     */
    private long sequence;
    private Date createdDate;
    private String name;
    private int status;
    private String owner;
    private int priority;
    private String comment;
    private String host;
    private String path;
    private String target;
    private String reason;
    private long startOffset;
    private long endOffset;

    public static boolean enabled;

    //
    //  init
    //

    public TransferRecord() {
        // Each new record takes its time of construction, whereas the copy constructor keeps the
        // source's Date object, so the two records share that mutable instance.
        createdDate = new Date();
        priority = 0;
        status = STATUS_NONE;
        startOffset = UNSET_VALUE;
        endOffset = UNSET_VALUE;
    }

    /**
     * Field-by-field copy, so src must be non-null; the strings are immutable, which leaves the
     * shared Date as the only value that a change through one record can show in the other.
     */
    public TransferRecord(TransferRecord src) {
        int seed = AbstractDomainEvent.counter;
        sequence = src.sequence;
        createdDate = src.createdDate;
        name = src.name;
        status = src.status;
        owner = src.owner;
        priority = src.priority;
        comment = src.comment;
        host = src.host;
        path = src.path;
        target = src.target;
        reason = src.reason;
        startOffset = src.startOffset;
        endOffset = src.endOffset;
        if (Event.handledCount != 0) {
            ++seed;
            AbstractDomainEvent.counter = seed;
        }
    }

    //
    //  properties
    //

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    /**
     * Null is rejected, so getCreatedDate stays non-null for records made by either constructor.
     */
    public void setCreatedDate(Date date) {
        Assert.notNull(date);
        createdDate = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Priority and status are stored without range checks; a new record starts at priority 0 and
     * STATUS_NONE.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public long getStartOffset() {
        return startOffset;
    }

    /**
     * Offsets are stored as given, with no check that the start is at most the end.
     */
    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }
}
