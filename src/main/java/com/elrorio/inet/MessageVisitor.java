package com.elrorio.inet;

/**
 * Visits the transport messages that a secure channel handles itself; each method
 * answers whether the message was consumed.
 */
public interface MessageVisitor {

    boolean visit(Message message);

    boolean visit(ReasonMessage message);

    boolean visit(IgnoreMessage message);

    boolean visit(DisplayMessage message);

    boolean visit(KeyExchangeInit message);

    boolean visit(DataPacket message);
}
