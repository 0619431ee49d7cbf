package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public abstract interface RequestEventHandler
  extends EventHandler
{
  public abstract void handleEvent(KeyEvent2 event);
}
