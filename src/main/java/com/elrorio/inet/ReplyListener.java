package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Listener for {@link PermissionCheckRequest} messages.
 */
public interface ReplyListener extends EventHandler {

    /**
     * Handles a {@link PermissionCheckRequest} message.
     * @param message the message.
     */
    public void onReply(PermissionCheckRequest message);
}
