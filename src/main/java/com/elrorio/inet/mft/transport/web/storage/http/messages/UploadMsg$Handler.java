package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.util.event.EventHandler;

public interface UploadMsg$Handler extends EventHandler {

    /**
     * Handle event.
     * @param evt Event object associated with notification.
     */
    void handle(UploadMsg evt);
}
