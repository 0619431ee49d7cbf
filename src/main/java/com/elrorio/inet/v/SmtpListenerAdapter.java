package com.elrorio.inet.v;

/**
 * A do-nothing implementation of SmtpListener.
 */
public class SmtpListenerAdapter implements SmtpListener
{
  /**
   * A no-op method, empty implementation
   * @param e CommandSentEvent - the command event
   */
  public void commandSent(CommandSentEvent e) {}


  /**
   * A no-op method, empty implementation
   */
  public void disconnected(DisconnectedEvent e) {}


  /**
   * A no-op method, empty implementation
   */
  public void connected(ConnectedEvent e) {}


  /**
   * A no-op method, empty implementation
   */
  public void responseReceived(ResponseReceivedEvent e) {}

}
