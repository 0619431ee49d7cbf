/*
 * Tells a SecureChannel how to react to each message kind. A ReasonMessage closes the channel,
 * ignore and display messages are simply accepted, KeyExchangeInit is declined with false, and a
 * DataPacket is answered with a SequenceMessage. Any other message is handled only if it is a
 * RecordFilter, which is given this visitor.
 */
package com.elrorio.inet;

public class MessageVisitor4
	implements MessageVisitor
{
	private final SecureChannel handler;
	
	protected MessageVisitor4(final SecureChannel handler)
	{
		this.handler = handler;
	}
	
	public boolean visit(final ReasonMessage message)
	{
		handler.close();		
		return true;
	}
	
	public boolean visit(final IgnoreMessage message)
	{
		return true;
	}
	
	public boolean visit(final DisplayMessage message)
	{
		return true;
	}
	
	public boolean visit(final KeyExchangeInit unkrec)
	{
		return false;
	}
	
	public boolean visit(final DataPacket message)
	{
		// A send failure is swallowed, so the packet still counts as handled.
		try {
			handler.send(new SequenceMessage(message.getSequenceNumber()));
		}
		catch (final Exception e) {
		}
		return true;
	}
	
	public boolean visit(final Message message) 
	{
		if(!(message instanceof RecordFilter)) return false;
		return ((RecordFilter)message).accept(this);
	}
}
