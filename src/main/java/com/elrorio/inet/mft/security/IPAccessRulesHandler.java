/*
 * Handler type for IPAccessRulesEvent. The event's accept method casts handlers to this interface
 * and calls handleAccessRules.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface IPAccessRulesHandler extends EventHandler {

    void handleAccessRules(IPAccessRulesEvent event);

}
