/*
 * Callback interface whose one method receives a PrivateKeyMessage.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ChannelDataListener extends EventHandler {

    void handle2(PrivateKeyMessage event);
    
}
