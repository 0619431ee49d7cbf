package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Handler contract that receives ExternalFileUploadEvent instances through a single handle method.
 */
public interface ExternalFileUploadHandler extends EventHandler {
    void handle(ExternalFileUploadEvent event);
}
