/*
 * Callback type that a GetDirectoryMonitorsMsg calls from its accept method.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface GetDirectoryMonitorsMsg$Handler
        extends EventHandler {

    void handle(GetDirectoryMonitorsMsg aMsg);

}
