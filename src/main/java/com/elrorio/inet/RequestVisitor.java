package com.elrorio.inet;

import com.elrorio.inet.session.Packet;

import java.io.IOException;

/**
 * Visitor interface for dispatching requests
 */
public interface RequestVisitor extends PacketVisitor {
	/**
	 * Visits the request.
	 *
	 * @param cmd request to visit
	 */
	public Packet visitRequest(RenameMessage cmd) throws IOException;	
}
