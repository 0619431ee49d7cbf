/*
 * Static helpers that write an object as one block of serialized XML and read one such block back.
 * store serializes into memory first, then hands the finished bytes to ByteBlock. restore reads
 * exactly one ByteBlock and deserializes only those bytes, so several objects can be stored one
 * after another on the same stream.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.util.serialization.xml.XMLDeserializer;
import com.elrorio.util.serialization.xml.XMLSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class XmlObjectAssembler {

    public static void store(Object xmlObject, OutputStream out)
            throws IOException {
        // Buffering keeps the whole XML document in memory, so its full byte array is ready before
        // ByteBlock.writeBytes runs.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        XMLSerializer xmlSerializer = new XMLSerializer(buffer);
        xmlSerializer.serialize(xmlObject);
        // Closing first makes sure the serializer has written all its output into the buffer
        // before the bytes are taken.
        xmlSerializer.close();
        byte[] bytes = buffer.toByteArray();
        ByteBlock.writeBytes(bytes, out);
    }

    public static Object restore(InputStream in)
            throws IOException {
        byte[] bytes = ByteBlock.readBytes(in);
        // Parsing from a copy of one block keeps the deserializer from consuming the bytes of the
        // next block on the shared stream.
        XMLDeserializer deserialiser = new XMLDeserializer(new ByteArrayInputStream(bytes));
        return deserialiser.deserialize();
    }

    public static int sequence;

    /**
     * Private, so the class is used only through its static methods.
     */
    private XmlObjectAssembler() {}

}
