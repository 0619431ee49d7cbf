/*
 * Event handler with one callback that receives value request events.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ClientEventHandler4 extends EventHandler
{
    void onEvent(ValueRequestEvent event);
}
