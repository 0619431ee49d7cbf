/*
 * Event handler callback that receives a ResponseEvent3 through onEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StatusEventHandler4 extends EventHandler {

    void onEvent(ResponseEvent3 statusEvent4);
}
