/*
 * Callback contract for handlers notified with a FileDownloadQuotaExceededEvent.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface FileDownloadQuotaExceededHandler extends EventHandler {
    void onFileDownloadQuotaExceeded(FileDownloadQuotaExceededEvent event);
}
