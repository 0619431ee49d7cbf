/*
 * Event fired from the finally block of Pop3Client.disconnect, so it follows failed disconnects
 * too, carrying the configured host.
 */
package com.elrorio.inet.pop3;

import java.util.EventObject;

public class DisconnectedEvent
    extends EventObject {

  // instance variables
  private String host;

  public DisconnectedEvent(Object source, String host) {

    super(source);
    this.host = host;
  }

  public String getHost() {

    return host;
  }
}
