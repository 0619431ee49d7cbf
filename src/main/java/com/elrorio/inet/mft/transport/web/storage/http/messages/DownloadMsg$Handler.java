/*
 * The callback that DownloadMsg.accept casts its handler to and calls.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.util.event.EventHandler;

public interface DownloadMsg$Handler extends EventHandler {

    void handle(DownloadMsg downloadMsg);

}
