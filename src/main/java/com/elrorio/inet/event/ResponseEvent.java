package com.elrorio.inet.event;

import java.util.EventObject;

/**
 * A <code>ResponseEvent</code> carries a response text.
 * <br>
 * A ResponseEvent contains the following information:
 * <ul>
 *   <li>The source of the event (who generated the event)</li>
 *   <li>The response text</li>
 * </ul>
 */
public class ResponseEvent extends EventObject {

  private String text;

  /**
   * Constructor
   *
   * @param source The object initiating the event
   * @param text The response text
   */
  public ResponseEvent(Object source, String text) {

    super(source);

    this.text = text;
  }

  /**
   * Returns the response text
   *
   * @return the text of the response
   */
  public String getText() {

    return text;
  }
}
