/*
 * Declares a single factory operation that turns a channel request and its session into a Message.
 */
package com.elrorio.inet;

public interface ChannelFactory {
    public Message create(ChannelRequest2 request, AbstractSession session);
}
