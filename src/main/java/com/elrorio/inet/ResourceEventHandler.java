/*
 * Event handler whose single onEvent callback receives session events.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResourceEventHandler extends EventHandler
{
    void onEvent(SessionEvent event);
}
