/*
 * Event that passes itself to each handler when fired. accept casts every handler to
 * ResponseHandler3, so each registered handler must implement it.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class NotificationEvent extends Event {

  public NotificationEvent(EventContext context) {
    super(context);
  }

  public void fire() {
    iterateHandlers();
  }

  protected void accept(EventHandler eventHandler) {
    ((ResponseHandler3) eventHandler).onResponse(this);
  }
} // NotificationEvent
