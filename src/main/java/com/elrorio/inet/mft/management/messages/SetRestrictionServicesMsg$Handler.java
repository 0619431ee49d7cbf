/*
 * Callback type that SetRestrictionServicesMsg.accept casts a handler to when dispatching.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetRestrictionServicesMsg$Handler extends EventHandler {

    void handle(SetRestrictionServicesMsg message);
}
