/*
 * Pop3Listener with empty callbacks, so a subclass overrides only the events it needs.
 */
package com.elrorio.inet.pop3;

public class Pop3ClientAdapter implements Pop3Listener {

  public void onConnected(ConnectedEvent e) {

  }

  public void onDisconnected(DisconnectedEvent e) {

  }

  public void onDataReceived(DataReceivedEvent e) {

  }

  public void onProgress(ProgressEvent e) {

  }

  public void onCommandSent(CommandSentEvent e) {

  }

  public void onLineReceived(LineReceivedEvent e) {

  }
}
