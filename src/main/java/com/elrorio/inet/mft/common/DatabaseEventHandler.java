/*
 * Callback contract for receiving DomainAccountLister events through the event framework.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface DatabaseEventHandler extends EventHandler {

    void onDatabaseEvent(DomainAccountLister event);
}
