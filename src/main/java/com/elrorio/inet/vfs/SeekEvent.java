package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * {@link SeekHandler} class will receive this event.
 */
public class SeekEvent extends FileEvent {

  public SeekEvent(EventContext context, Account account, VirtualFile source) {
    super(context, account, source, true);
  }

  protected void accept(EventHandler handler) {
    ((SeekHandler) handler).handle(this);
  }
}
