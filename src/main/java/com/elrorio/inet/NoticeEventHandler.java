package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface NoticeEventHandler extends EventHandler {

    void onNotice(ShellRequest shellRequest);
}
