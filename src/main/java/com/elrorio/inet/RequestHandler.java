package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface RequestHandler extends EventHandler {
    void process(final ParameterizedCommand2 parameterizedCommand2);
}
