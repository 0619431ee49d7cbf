package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Event encompassing stream between two parties
 * <p/>
 */
public class RequestEvent2 extends ContextEvent {
  /** 2 way multiplexed connection */
  private final MultiplexedConnection payload;


  /**
   * Creates event
   *
   * @param context client / server context
   * @param payload stream for communication
   */
  public RequestEvent2(SessionContext context, MultiplexedConnection payload) {
	super(context);
	Assert.notNull(payload);
	this.payload = payload;
  }

  /**
   * Returns 2 way stream
   *
   * @return multiplexed connection
   */
  public MultiplexedConnection getPayload() {
	return payload;
  }

  public void setHandled() {
	super.setHandled();
  }

  public RequestEvent2 run() throws HandleException {
	iterateHandlers();
	assertHandled();
	return this;
  }

  protected void accept(EventHandler handler) {
	final StatusEventHandler7 smc1eh = (StatusEventHandler7)handler;
	smc1eh.onEvent(this);
  }
}
