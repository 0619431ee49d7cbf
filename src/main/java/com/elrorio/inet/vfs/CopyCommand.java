/*
 * An event on a source file that also carries a non-null target file. accept casts each handler to
 * FolderEventHandlerA and calls its handle method, so a handler of any other type fails with
 * ClassCastException.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * {@link FolderEventHandlerA} class will receive this event.
 */
public class CopyCommand extends FileEvent {

  private final VirtualFile target;

  public CopyCommand(EventContext context, Account account, VirtualFile source, VirtualFile target, boolean active) {
    super(context, account, source, active);
    Assert.notNull(target);
    this.target = target;
  }

  public VirtualFile getTarget() {
    return target;
  }

  protected void accept(EventHandler handler) {
    ((FolderEventHandlerA) handler).handle(this);
  }
}
