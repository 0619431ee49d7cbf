package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Tells the peer that no more data will be sent on a channel: the channel's id.
 */
public final class FileMessage extends AbstractTimedCommand {

    private final long fileId;

    public static FileMessage create(SessionContext context, long fileId) {
        return new FileMessage(context, lookupIdOf(context), fileId);
    }

    public FileMessage(SessionContext context, long id, long fileId) {
        super(context, id);
        this.fileId = fileId;
    }

    public long getFileId() {
        return fileId;
    }

    public String getName() {
        return getClass().getName();
    }

    public String getParametersString() {
        return String.valueOf(fileId);
    }

    protected void accept(EventHandler handler) {
        ((TransferEventListener) handler).onTransfer(this);
    }
}
