package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResultEventHandler2 extends EventHandler {

    void onResult(TimestampedEvent timestampedEvent);
}
