/*
 * Callback contract for receiving FailoverSynchronizationEvent instances from the event framework.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface FailoverSynchronizationHandler extends EventHandler {
    void onFailoverSynchronization(FailoverSynchronizationEvent event);
}
