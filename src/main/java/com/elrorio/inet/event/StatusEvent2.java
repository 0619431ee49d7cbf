package com.elrorio.inet.event;

import java.util.EventObject;

/**
 * The Class StatusEvent2 carries a status text.
 * <br>
 * A StatusEvent2 contains the following information:
 * <ul>
 *   <li>The source of the event (who generated the event)</li>
 *   <li>The status text</li>
 * </ul>
 */
public class StatusEvent2 extends EventObject {

  private String text;

  /**
   * Constructor
   *
   * @param source The object initiating the event
   * @param text The status text
   */
  public StatusEvent2(Object source, String text) {

    super(source);

    this.text = text;
  }

  /**
   * Returns the text of the status message
   *
   * @return the status message
   */
  public String getText() {

    return text;
  }
}
