/*
 * Event carrying the MailMessage that Pop3Client.retrieveMessage built, fired before the message
 * is deleted when the apop flag is set.
 */
package com.elrorio.inet.pop3;

import com.elrorio.inet.MailMessage;

import java.util.EventObject;

public class DataReceivedEvent
    extends EventObject {

  // instance variables
  private MailMessage data;

  public DataReceivedEvent(Object source, MailMessage data) {

    super(source);
    this.data = data;
  }

  public MailMessage getData() {

    return data;
  }
}
