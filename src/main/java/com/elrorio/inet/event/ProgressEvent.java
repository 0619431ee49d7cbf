package com.elrorio.inet.event;

import java.util.EventObject;

/**
 * A <code>ProgressEvent</code> reports the progress of a transfer.
 * <br>
 * A ProgressEvent contains the following information:
 * <ul>
 *   <li>The source of the event (who generated the event)</li>
 *   <li>transferred - the number of transferred bytes</li>
 *   <li>total - the total number of bytes</li>
 *   <li>type - the type of the operation</li>
 * </ul>
 */
public class ProgressEvent extends EventObject {

  private int type;
  private long transferred;
  private long total;

  /**
   * Constructor
   *
   * @param source The object initiating the event
   * @param type The type of the ProgressEvent
   * @param transferred The number of bytes already transferred
   * @param total The total number of bytes
   */
  public ProgressEvent(Object source, int type, long transferred, long total) {

    super(source);

    this.type = type;
    this.transferred = transferred;
    this.total = total;
  }

  /**
   * Returns the number of bytes already transferred.
   *
   * @return the number of bytes transferred
   */
  public long getTransferred() {

    return transferred;
  }

  /**
   * Returns the total number of bytes
   *
   * @return the total number of bytes
   */
  public long getTotal() {

    return total;
  }

  /**
   * Returns the type of the ProgressEvent.
   *
   * @return the type of the ProgressEvent
   */
  public int getType() {

    return type;
  }
}
