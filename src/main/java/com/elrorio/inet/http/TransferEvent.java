/*
 * An EventObject reporting a named transfer with a byte count and a state code. STATE_STARTED and
 * STATE_FINISHED are defined, but the constructor stores any int as given.
 */
package com.elrorio.inet.http;

import java.util.EventObject;

public class TransferEvent extends EventObject {

  //
  // Public Constants
  //

  public static final int STATE_STARTED = 0;
  public static final int STATE_FINISHED = 1;

  //
  // Private Fields
  //

  private String name;
  private long bytes;
  /**
   * The initializer is always overwritten by the only constructor.
   */
  private int state = STATE_STARTED;

  //
  // Constructors
  //

  public TransferEvent(Object source,
		       String name,
		       long bytes,
		       int state) {
    super(source);
    this.name = name;
    this.bytes = bytes;
    this.state = state;
  }

  public String getName() {
    return name;
  }

  public long getBytes() {
    return bytes;
  }

  public int getState() {
    return state;
  }

}
