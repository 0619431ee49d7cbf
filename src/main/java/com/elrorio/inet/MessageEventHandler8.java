/*
 * Callback type that receives SignedDataEvent messages through the event handler mechanism.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface MessageEventHandler8 extends EventHandler {

   void handleMessage(SignedDataEvent e);

}
