/*
 * Callback contract for handlers notified with a FileTransferQuotaExceededEvent.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface FileTransferQuotaExceededHandler extends EventHandler {
    void onFileTransferQuotaExceeded(FileTransferQuotaExceededEvent event);
}
