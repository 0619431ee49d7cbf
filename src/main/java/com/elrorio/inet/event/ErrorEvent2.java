package com.elrorio.inet.event;

import java.util.EventObject;

/**
 * The Class ErrorEvent2 contains information about an error.
 * <br>
 * An ErrorEvent2 contains the following information:
 * <ul>
 *   <li>The source of the event (who generated the event)</li>
 *   <li>The error text</li>
 * </ul>
 */
public class ErrorEvent2 extends EventObject {

  private String text;

  /**
   * Constructor
   *
   * @param source The object initiating the event
   * @param text The error text
   */
  public ErrorEvent2(Object source, String text) {

    super(source);

    this.text = text;
  }

  /**
   * Returns the text of the error.
   *
   * @return the error text
   */
  public String getText() {

    return text;
  }
}
