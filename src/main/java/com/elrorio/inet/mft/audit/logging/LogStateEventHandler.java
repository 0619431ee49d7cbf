package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.event.EventHandler;

public interface LogStateEventHandler extends EventHandler {

  void onLogState(ExceptionEvent event);

}
