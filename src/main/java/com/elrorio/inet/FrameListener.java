/*
 * Event handler type whose single callback, onFrame, receives a UserAuthRequest.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for UserAuthRequest notifications.
 */
public interface FrameListener extends EventHandler{
    
    void onFrame(UserAuthRequest e);

}
