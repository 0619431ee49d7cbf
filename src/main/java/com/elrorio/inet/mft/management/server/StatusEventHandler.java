/*
 * Declares the EventHandler callback that receives ClassBatchEvent instances.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface StatusEventHandler extends EventHandler {
    void handleStatusChange(ClassBatchEvent classbatchevent);
}
