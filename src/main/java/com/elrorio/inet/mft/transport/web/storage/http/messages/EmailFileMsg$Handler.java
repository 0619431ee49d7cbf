/*
 * The callback that EmailFileMsg.accept casts its handler to and calls.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.util.event.EventHandler;

public interface EmailFileMsg$Handler extends EventHandler {

    void handle(EmailFileMsg emailFileMsg);
}
