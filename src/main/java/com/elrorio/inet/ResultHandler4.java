/*
 * Event handler interface with one callback that receives a ShellEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResultHandler4 extends EventHandler {
   void handle(ShellEvent event);
}
