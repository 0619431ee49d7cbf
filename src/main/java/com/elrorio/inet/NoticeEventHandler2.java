package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface NoticeEventHandler2 extends EventHandler {
    void handleNoticeEvent(BinaryPairRequest request);
}
