package com.elrorio.inet.event;

import java.util.EventObject;

/**
 * A <code>MessageEvent</code> carries a message text.
 * <br>
 * A MessageEvent contains the following information:
 * <ul>
 *   <li>The source of the event (who generated the event)</li>
 *   <li>The message text</li>
 * </ul>
 */
public class MessageEvent extends EventObject {

  private String text;

  /**
   * Constructor
   *
   * @param source The object initiating the event
   * @param text The message text
   */
  public MessageEvent(Object source, String text) {

    super(source);

    this.text = text;
  }

  /**
   * Returns the message text
   *
   * @return the message text
   */
  public String getText() {

    return text;
  }
}
