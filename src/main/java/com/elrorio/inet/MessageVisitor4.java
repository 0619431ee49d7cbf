package com.elrorio.inet;

public class MessageVisitor4
	implements MessageVisitor
{
	private final SecureChannel handler;
	
	protected MessageVisitor4(final SecureChannel handler)
	{
		this.handler = handler;
	}
	
	public boolean visitDisconnect(final ReasonMessage message)
	{
		handler.close();		
		return true;
	}
	
	public boolean visitIgnore(final IgnoreMessage message)
	{
		return true;
	}
	
	public boolean visitDebug(final DisplayMessage message)
	{
		return true;
	}
	
	public boolean visitUnimplemented(final KeyExchangeInit unkrec)
	{
		return false;
	}
	
	public boolean visitData(final DataPacket message)
	{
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
