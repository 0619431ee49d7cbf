/*
 * Request event asking a handler for the log records between two dates. LogFileSink.onLogFailure
 * answers it by calling setResult, and dispatch then checks that some handler did so.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.util.Date;

public class DateRangeEvent extends Event {
  private final Date start;
  private final Date end;
  private LogRecordSource result;

  public DateRangeEvent(EventContext in, Date start, Date end) {
    super(in);
    this.start = start;
    this.end = end;
  }

  public Date getStart() {
    return start;
  }

  public Date getEnd() {
    return end;
  }

  public LogRecordSource getResult() {
    return result;
  }

  /**
   * The only call that marks this event handled, so dispatch fails unless a handler supplied a
   * non-null source.
   */
  public void setResult(LogRecordSource result) {
    Assert.notNull(result);
    this.result = result;
    setHandled();
  }

  /**
   * Runs the handlers in turn, then assertHandled checks whether any of them called setResult.
   */
  public DateRangeEvent dispatch() throws HandleException {
    iterateHandlers();
    assertHandled();
    return this;
  }

  protected void accept(EventHandler handler) {
    ((LogFailureEventHandler)handler).onLogFailure(this);
  }
}
