package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface MessageEventHandler4 extends EventHandler {
    void onMessage(ChannelMessage2 message);
}
