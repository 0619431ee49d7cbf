/*
 * The callback that EmailFileDownloadMsg.accept casts its handler to and calls.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.util.event.EventHandler;

public interface EmailFileDownloadMsg$Handler extends EventHandler {

    void handle(EmailFileDownloadMsg emailFileDownloadMsg);
}
