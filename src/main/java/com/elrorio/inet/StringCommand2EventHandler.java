package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StringCommand2EventHandler extends EventHandler {
    public void onStringCommand2(StringCommand2 event);
}
