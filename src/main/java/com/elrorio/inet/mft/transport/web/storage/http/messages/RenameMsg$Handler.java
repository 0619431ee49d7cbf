/*
 * The callback that RenameMsg.accept casts its handler to and calls.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.util.event.EventHandler;

public interface RenameMsg$Handler extends EventHandler {

    void handle(RenameMsg renameMsg);
}
