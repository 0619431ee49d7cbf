/*
 * Notification that a transfer record was appended. It is delivered to LogErrorEventHandler
 * instances, and dispatch does not require any handler to mark it handled.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class EntryAppendedEvent extends Event {
  private final TransferRecord entry;

  public EntryAppendedEvent(EventContext in, TransferRecord entry) {
    super(in);
    Assert.notNull(entry);
    this.entry = entry;
  }

  public TransferRecord getEntry() {
    return entry;
  }

  /**
   * Overridden only to make setHandled public, so handlers outside the event package can call it.
   */
  public void setHandled() {
    super.setHandled();
  }

  /**
   * Unlike the request events here, this does not call assertHandled, so it returns normally even
   * when no handler reacts.
   */
  public EntryAppendedEvent dispatch() {
    iterateHandlers();
    return this;
  }

  protected void accept(EventHandler handler) {
    ((LogErrorEventHandler)handler).onLogError(this);
  }
}
