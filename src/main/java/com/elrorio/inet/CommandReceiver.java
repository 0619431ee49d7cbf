package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface CommandReceiver extends EventHandler {

    void handle5(ValidStringEvent event);
    
}
