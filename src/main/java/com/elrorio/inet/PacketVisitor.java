package com.elrorio.inet;

import com.elrorio.inet.session.Packet;

import java.io.IOException;

/**
 * Provides a way to execute a logic of handling various packets.
 */
public interface PacketVisitor {

    /**
     * Returns a response packet for the specified data packet.
     * @param packet the packet to handle.
     * @return a response packet.
     * @throws IOException if an I/O exception occurs.
     */
    public Packet visit(Visitable2 packet) throws IOException;
    public Packet visit(HandleMessage packet) throws IOException;
    public Packet visit(FileHandleMessage packet) throws IOException;
    public Packet visit(FileHandleMessage2 packet) throws IOException;
    public Packet visit(VersionMessage packet) throws IOException;
    public Packet visit(PathPacket packet) throws IOException;
    public Packet visit(RequestPacket packet) throws IOException;
    public Packet visit(OpenFilePacket packet) throws IOException;
    public Packet visit(PathPacket2 packet) throws IOException;
    public Packet visit(ReadRequest2 packet) throws IOException;
    public Packet visit(FileHandleMessage3 packet) throws IOException;
    public Packet visit(PathCommand packet) throws IOException;
    public Packet visit(FileNamePacket packet) throws IOException;
    public Packet visit(PathMessage packet) throws IOException;
    public Packet visit(PathEntry packet) throws IOException;
    public Packet visit(PathMessage2 packet) throws IOException;
    public Packet visit(ReadRequest packet) throws IOException;   
}
