/*
 * An event whose dispatch runs its handlers through iterateHandlers, reaching
 * ResponseEventHandler5.onResponse via accept. It then calls assertHandled and returns itself, so
 * a caller can dispatch and read the result in one expression.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class Connector2 extends ContextEvent {

  public Connector2(SessionContext context) {
    super(context);
  }

  public void setHandled() {
    super.setHandled();
  }

  public Connector2 dispatch() throws HandleException {
    iterateHandlers();
    assertHandled();
    return this;
  }

  protected void accept(EventHandler listener) {
    ((ResponseEventHandler5)listener).onResponse(this);
  }
}
