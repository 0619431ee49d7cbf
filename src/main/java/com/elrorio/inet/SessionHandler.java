package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SessionHandler extends EventHandler {
    void process(final NamedStringMessage namedStringMessage);
}
