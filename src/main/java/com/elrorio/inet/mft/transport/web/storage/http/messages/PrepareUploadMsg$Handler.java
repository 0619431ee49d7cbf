/*
 * The callback that PrepareUploadMsg.accept casts its handler to and calls.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.util.event.EventHandler;

public interface PrepareUploadMsg$Handler extends EventHandler {
    void handle(PrepareUploadMsg action);
}
