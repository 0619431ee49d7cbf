package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public abstract interface ResponseEventHandler4
  extends EventHandler
{
  public abstract void handleEvent(HandshakeSettings settings);
}
