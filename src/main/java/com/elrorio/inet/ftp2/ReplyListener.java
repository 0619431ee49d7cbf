/*
 * Callback type that Reply.accept casts each handler to; handleReply receives the dispatched
 * reply.
 */
package com.elrorio.inet.ftp2;

import com.elrorio.util.event.EventHandler;

public interface ReplyListener extends EventHandler {
    void handleReply(Reply reply);
}
