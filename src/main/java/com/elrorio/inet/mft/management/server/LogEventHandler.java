/*
 * Handler interface with one callback for KeyStoreEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface LogEventHandler extends EventHandler {

            void onKeyStoreEvent(KeyStoreEvent v);
}
