package com.elrorio;

import java.util.EventListener;

public interface TransferListener extends EventListener {
    void onConnection(ConnectionEvent connEvent);
    void transfer(FileEntry transferEvent);
    void onError(ErrorEvent errorEvent);
    void onProgress(ProgressEvent progressEvent);
    void onValue(IntValue txtEvent);
}
