package com.elrorio.inet.connection;

public interface SessionListener {
	
	public void onConnected(SessionStateEvent e);
	
	public void onCompleted(SessionEvent e);

	public void onFailed(SessionFailureEvent e);

	/**
	 * Notification of received data
	 *
	 * @param  e  contains response received event
	 */
	public void onReceived(ReceivedEvent e);
}
