/*
 * Declares a listener contract of six void callbacks, each handed a single request or event
 * object; an implementer must supply all six.
 */
package com.elrorio;

import java.util.EventListener;

public interface KeyEventListener extends EventListener
{
    void onCreate(PairedFileRequest pairedFileRequest);
    void onUpdate(FileTransferRequest fileTransferRequest);
    void onRemove(FileTransferRequest fileTransferRequest);
    void onError(KeyExportEvent keyExportEvent);
    void onImport(FileBasedSource fileBasedSource);
    void onExport(VerifyEvent verifyEvent);
}
