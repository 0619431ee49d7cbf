package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface DataEventHandler4 extends EventHandler {

    void onData(PublicKeyResponse event);
}
