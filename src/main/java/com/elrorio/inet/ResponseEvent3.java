/*
 * Carries a session's raw data to StatusEventHandler4 handlers and collects the response one of
 * them picks. setResponse stores the response and also marks the event handled. fire returns the
 * event itself, so callers read getResponse right after; it stays null if no handler set one.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ResponseEvent3 extends ContextEvent {

  private final byte[] data;
  private AbstractBoundHandler response;

  public ResponseEvent3(SessionContext client, byte[] data) {
    super(client);
    Assert.notNull(data);
    this.data = data;
  }

  public byte[] getData() {
    return data;
  }

  public AbstractBoundHandler getResponse() {
    return response;
  }

  public void setResponse(AbstractBoundHandler response) {
    Assert.notNull(response);
    this.response = response;
    setHandled();
  }

  public ResponseEvent3 fire() {
    iterateHandlers();
    return this;
  }

  protected void accept(EventHandler eventHandler) {
    ((StatusEventHandler4) eventHandler).onEvent(this);
  }
} // ResponseEvent3
