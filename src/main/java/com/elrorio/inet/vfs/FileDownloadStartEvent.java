/*
 * An event on a single file that always passes true as FileEvent's active flag. accept dispatches
 * it to handlers cast to ItemHandler.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * {@link ItemHandler} class will receive this event.
 */
public class FileDownloadStartEvent extends FileEvent {

  public FileDownloadStartEvent(EventContext context, Account account, VirtualFile source) {
    super(context, account, source, true);
  }

  protected void accept(EventHandler handler) {
    ((ItemHandler) handler).handle(this);
  }
}
