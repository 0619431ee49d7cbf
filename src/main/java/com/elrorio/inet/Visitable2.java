/*
 * Lets a packet hand itself to a visitor and return its result.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Packet;

import java.io.IOException;

public interface Visitable2
{
    Packet accept(PacketVisitor visitor) throws IOException;
}
