/*
 * Callback for code that processes incoming StoreReportMsg instances.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface StoreReportMsg$Handler extends EventHandler {
   void handle(StoreReportMsg msg);
}
