/*
 * Receives FtpTransferManager notices: onCommand when a transfer starts, onResponse on completion,
 * onError on failure.
 */
package com.elrorio.inet.ftp;

import java.util.EventListener;

public interface TransferListener extends EventListener {
    public abstract void onCommand(CommandEvent commandevent);
    public abstract void onResponse(ResponseEvent responseevent);
    public abstract void onError(ErrorEvent2 errorevent);
}
