/*
 * An event that records whether the deletion is recursive, as given by the caller. accept passes
 * it to each handler cast to ErrorHandler, so handlers of other types fail with
 * ClassCastException.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * {@link ErrorHandler} class will receive this event.
 */

public class DeleteCommand extends FileEvent {

  private final boolean recursive;

  public DeleteCommand(EventContext context, Account account, VirtualFile source, boolean recursive, boolean active) {
    super(context, account, source, active);
    this.recursive = recursive;
  }

  public boolean isRecursive() {
    return recursive;
  }

  public boolean getTime() {
    return super.isRecursive();
  }

  protected void accept(EventHandler handler) {
    ((ErrorHandler) handler).handle(this);
  }
}
