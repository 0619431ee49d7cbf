/*
 * Event carrying the command text a Pop3Client wrote to the server, with its line ending appended.
 */
package com.elrorio.inet.pop3;

import java.util.EventObject;

public class CommandSentEvent
    extends EventObject {

  // instance variables
  private String command;

  public CommandSentEvent(Object source, String command) {

    super(source);
    this.command = command;
  }

  public String getCommand() {

    return command;
  }
}
