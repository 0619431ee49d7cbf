/*
 * Records a file sent through e-mail, with its byte count and recipient. The base success flag is
 * always passed as true, so isSuccess never reports failure for this event.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class EmailFileSentEvent extends AbstractFileSystemEvent {
    private final long bytes;
    private final String recipient;

    public EmailFileSentEvent(Domain domain, String serverIP, int serverPort, String clientIP, int clientPort, String username, String name, String currentDir, String localPath, long bytes, String recipient) {
        super(domain, serverIP, serverPort, clientIP, clientPort, username, name, currentDir, localPath, true);
        this.bytes = bytes;
        // The recipient is checked for null; bytes is stored as given, with no range check.
        Assert.notNull(recipient);
        this.recipient = recipient;
    }

    public long getBytes() {
        return bytes;
    }

    public String getRecipient() {
        return recipient;
    }

    /**
     * The handler must implement EmailFileSentEvent.Handler, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(EmailFileSentEvent emailFileSentEvent);
    }
}
