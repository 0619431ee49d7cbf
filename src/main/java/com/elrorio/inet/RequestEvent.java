/*
 * An event that carries a HandlerEvent request. accept casts the handler to RequestEventHandler
 * and calls its handle method, so a handler of any other type fails with ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class RequestEvent extends BaseEvent {

  private final HandlerEvent request;

  public RequestEvent(SessionContext sc, HandlerEvent request) {
    super(sc);
    // A null request is rejected, so getRequest never returns null.
    Assert.notNull(request);
    this.request = request;
  }

  public HandlerEvent getRequest() {
    return request;
  }

  protected void accept(EventHandler handler) {
    ((RequestEventHandler) handler).handle(this);
  }
}
