/*
 * Handler contract for account lookup events dispatched through the event context.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceHandler extends EventHandler {
  void handleAccountLookup(AccountLookupEvent accountLookupEvent);
}
