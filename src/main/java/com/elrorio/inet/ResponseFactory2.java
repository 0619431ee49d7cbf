package com.elrorio.inet;

/**
 * Produces a reply Message for a ChannelOpenMessage within a given session.
 */
public interface ResponseFactory2 {

	Message create(ChannelOpenMessage response, AbstractSession session);
	
}
