/*
 * The callback that MakeDirMsg.accept casts its handler to and calls.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.util.event.EventHandler;

public interface MakeDirMsg$Handler extends EventHandler {

    void handle(MakeDirMsg makeDirMsg);

}
