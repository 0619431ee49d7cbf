/*
 * Receives status, failure and data events through three callbacks.
 */
package com.elrorio.inet.connection;

public interface ExchangeHandler {
	public void handleStatus(StatusEvent2 e);
	public void handleFailure(ErrorEvent2 e);
	public void handleData(MessageEvent e);
}
