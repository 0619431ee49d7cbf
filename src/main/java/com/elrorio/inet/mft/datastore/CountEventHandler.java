/*
 * Callback contract for handlers that answer a CountEvent with a total.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

public interface CountEventHandler extends EventHandler {

    void onCountEventFired(CountEvent countevent);
}
