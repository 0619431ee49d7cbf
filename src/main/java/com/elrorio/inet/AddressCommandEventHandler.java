/*
 * Callback contract for handlers that receive AddressCommand events.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface AddressCommandEventHandler extends EventHandler {
    public void onAddressCommand(AddressCommand event);
}
