/*
 * Callbacks Pop3Client runs on the calling thread, over a copy of its listener list, so adding or
 * removing listeners during dispatch affects only later events.
 */
package com.elrorio.inet.pop3;

import java.util.EventListener;

public interface Pop3Listener extends EventListener {

  void onConnected(ConnectedEvent e);

  void onDisconnected(DisconnectedEvent e);

  void onDataReceived(DataReceivedEvent e);

  void onProgress(ProgressEvent e);

  void onCommandSent(CommandSentEvent e);

  void onLineReceived(LineReceivedEvent e);
}
