/*
 * Callback interface whose one method receives a TextDataEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ChannelCloseListener extends EventHandler {

    void handle(TextDataEvent event);
    
}
