/*
 * An Event that asks its handlers for the application's window. fire runs iterateHandlers, which
 * hands the request to each handler through accept. A handler answers by calling setWindow. fire
 * then calls assertHandled and returns the request, so the caller can read getWindow straight
 * away.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.awt.Component;

public class GetApplicationWindowRequest extends Event {

  private Component window;

  public GetApplicationWindowRequest(EventContext context) {
    super(context);
  }

  public Component getWindow() {
    return window;
  }

  public void setWindow(Component window) {
    this.window = window;
    // Storing the window also calls setHandled, so a handler that never calls setWindow leaves the
    // request unmarked.
    setHandled();
  }

  public GetApplicationWindowRequest fire() throws HandleException {
    iterateHandlers();
    assertHandled();
    return this;
  }

  protected void accept(EventHandler handler) {
    ((Handler)handler).handle(this);
  }

  public interface Handler extends EventHandler {

    void handle(GetApplicationWindowRequest request);
  }
}
