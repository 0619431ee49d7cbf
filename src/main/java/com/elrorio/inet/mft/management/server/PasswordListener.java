/*
 * Event handler contract that receives PasswordClassEvent callbacks through handlePasswordClass.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface PasswordListener extends EventHandler {

void handlePasswordClass(PasswordClassEvent event);

}
