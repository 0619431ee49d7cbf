package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ChannelDataListener extends EventHandler {

    void handle(PrivateKeyMessage event);
    
}
