/*
 * An Event that asks its handlers for an id. fire runs the handlers, and one of them answers
 * through setId, which also calls setHandled. fire then calls assertHandled and returns itself, so
 * getId can be read in the same expression.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class GetIdRequest extends Event {

  private Object id;

  public GetIdRequest(EventContext context) {
    super(context);
  }

  public Object getId() {
    return id;
  }

  public void setId(Object id) {
    this.id = id;
    setHandled();
  }

  public GetIdRequest fire() {
    iterateHandlers();
    assertHandled();
    return this;
  }

  protected void accept(EventHandler handler) {
    ((Handler)handler).handle(this);
  }

  public interface Handler extends EventHandler {

    void handle(GetIdRequest request);
  }

}
