package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * {@link TransferHandler} class will receive this event.
 */
public class TransferEvent extends FileEvent {

  public TransferEvent(EventContext context, Account account, VirtualFile source) {
    super(context, account, source, true);
  }

  protected void accept(EventHandler handler) {
    ((TransferHandler) handler).handle(this);
  }
}
