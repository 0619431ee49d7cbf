/*
 * Event carrying one server response line read by Pop3Client, with carriage returns and the ending
 * line feed removed.
 */
package com.elrorio.inet.pop3;

import java.util.EventObject;

public class LineReceivedEvent
    extends EventObject {

  // instance variables
  private String line;

  public LineReceivedEvent(Object source,
                           String line) {

    super(source);
    this.line = line;
  }

  public String getLine() {

    return line;
  }
}
