package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ClassRegistrationHandler extends EventHandler {
    void onEvent(ClassListEvent4 event);
}
