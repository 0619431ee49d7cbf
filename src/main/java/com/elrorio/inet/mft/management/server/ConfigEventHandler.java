/*
 * Handler interface with one callback for ConnectionLimitRequest.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ConfigEventHandler extends EventHandler {


            void onConnectionLimitRequest(ConnectionLimitRequest v);
}
