package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface UserEventHandler extends EventHandler {

    void onUserEvent(KeyStoreAccessor event);
}
