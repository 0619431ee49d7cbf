/*
 * Callback contract for handlers notified with a FileUploadQuotaExceededEvent.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface FileUploadQuotaExceededHandler extends EventHandler {
    void onFileUploadQuotaExceeded(FileUploadQuotaExceededEvent event);
}
