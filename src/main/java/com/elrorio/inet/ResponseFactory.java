/*
 * Adds two handlers to RequestVisitor that each turn an incoming message into a response Packet
 * and may throw IOException.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Packet;

import java.io.IOException;

public interface ResponseFactory extends RequestVisitor
{
	public Packet handleChannelRequest(PathMessage3 input) throws IOException;

	public Packet handleGlobalRequest(SymlinkMessage input) throws IOException;
}
