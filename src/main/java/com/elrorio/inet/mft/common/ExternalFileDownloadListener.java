package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Handler contract that receives ExternalFileDownloadEvent instances through a single handle
 * method.
 */
public interface ExternalFileDownloadListener extends EventHandler {
    void handle(ExternalFileDownloadEvent event);
}
