package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ChannelHandler extends EventHandler {
    void process(final TextCommand textCommand);
}
