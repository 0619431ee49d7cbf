/*
 * Callback interface through which MonitorsEvent hands itself to registered handlers.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

public interface MonitorsEventHandler extends EventHandler {
    void handleMonitors(MonitorsEvent event);
}
