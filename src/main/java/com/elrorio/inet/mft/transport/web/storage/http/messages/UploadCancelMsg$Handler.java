package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.util.event.EventHandler;

public interface UploadCancelMsg$Handler extends EventHandler {

    /**
     * Handle event.
     * @param evt Event object associated with notification.
     */
    void handle(UploadCancelMsg evt);
}
