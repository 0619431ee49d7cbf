/*
 * Reads a response packet from a stream as an unsigned int, a raw byte handle and a
 * SessionSettings block, in that order. The number is then attached to the packet with setValue.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Packet;

import java.io.IOException;
import java.io.InputStream;

public class StateDeserializer extends FileHandleMessage {

    public static Packet readFrom(InputStream in) throws IOException {

        long num = LongCodec.readUnsignedInt(in);
        byte handle[] = ByteBlock.readRawBytes(in);
        SessionSettings attrs = (SessionSettings) SessionSettings.readFrom2(in);
        Packet response = new StateDeserializer(handle, attrs);
        response.setValue(num);
        return response;
    }

    public StateDeserializer(byte handle[], SessionSettings attrs) {

        super(handle, attrs);
    }
}
