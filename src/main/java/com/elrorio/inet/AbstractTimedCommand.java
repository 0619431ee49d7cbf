package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

/**
 * Abstract timed message
 * <p/>
 */
public abstract class AbstractTimedCommand extends HandlerEvent {
  /** maximum batch size */
  protected static final int MAX_BATCH = 10;

  /** timed message id */
  protected final long id;


  /**
   * Returns id for the message
   *
   * @param context messaging context
   * @return message id
   */
  protected static long lookupIdOf(SessionContext context) {
	final LongValueEvent3 tc = new LongValueEvent3(context);
	return tc.execute().getValue();
  }

  /**
   * Returns alternative id for the message
   *
   * @param context messaging context
   * @return message id
   */
  protected static long lookupAltIdOf(SessionContext context) {
	final LongParameter ptmc = new LongParameter(context);
	return ptmc.complete().getValue();
  }


  /**
   * Returns batch size according to the max value
   *
   * @param count batch size to clamp
   * @return clamped value
   */
  protected static int clampBatch(int count) {
	return count < MAX_BATCH ? count : MAX_BATCH;
  }

  /**
   * Creates message from the specified parameters
   *
   * @param context messaging context
   * @param id      message id
   */
  protected AbstractTimedCommand(SessionContext context, long id) {
	super(context);
	this.id = id;
  }

  /**
   * Returns message id
   *
   * @return message id
   */
  public long getId() {
	return id;
  }

  public void send() {
	dispatch2();
  }

  public void dispatch2() {
	try {
	  new ResultEvent4(getContext(), this).dispatch();
	} catch (HandleException ape) {
	}
  }
}
