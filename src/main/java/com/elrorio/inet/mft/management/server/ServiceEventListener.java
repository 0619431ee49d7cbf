/*
 * A handler contract for receiving class-list query events.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceEventListener extends EventHandler {

    void onClassListQuery(ClassListQueryEvent event);
}
