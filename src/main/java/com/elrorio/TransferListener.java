/*
 * Listener with five separate callbacks, one per event type: UserIdentity, SyncEvent, HostAddress,
 * KeyRecord and IntValue.
 */
package com.elrorio;

import java.util.EventListener;

public interface TransferListener extends EventListener {
    void onConnection(UserIdentity connEvent);
    void transfer(SyncEvent transferEvent);
    void onError(HostAddress errorEvent);
    void onProgress(KeyRecord progressEvent);
    void onValue(IntValue txtEvent);
}
