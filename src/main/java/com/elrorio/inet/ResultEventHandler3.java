package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResultEventHandler3 extends EventHandler {

    void onResult(TimestampedEvent2 event);
}
