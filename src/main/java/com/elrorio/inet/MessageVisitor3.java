/*
 * A visitor over message types. A message's accept calls the overload for its own static type, as
 * ChannelOpenConfirmation does, and there are catch-all overloads taking a Message, with and
 * without a packet sequence number.
 */
package com.elrorio.inet;

public interface MessageVisitor3
{
	public abstract void visit(Message command);

	public abstract void visit(long packetSequence, Message command);

	public abstract void visit(ChannelOpenMessage command);

	public abstract void visit(ChannelOpenConfirmation command);

	public abstract void visit(ChannelOpenFailure command);

    public abstract void visit(ChannelRequest2 packet);

    public abstract void visit(ProbeMessage command);

    public abstract void visit(RawDataMessage command);
}
