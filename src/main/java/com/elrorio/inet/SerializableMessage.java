/*
 * Reads and writes an open-file request. On input the fields come in this order: an unsigned
 * 32-bit request id, the filename text, extended options and attributes. The request id is set
 * only after construction. On output, the options part is written through ExtendedOptions from the
 * flags and access type.
 */
package com.elrorio.inet;

import com.elrorio.inet.file.FileAccessOptions;
import com.elrorio.inet.file.FileOpenOptions;
import com.elrorio.inet.session.Packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerializableMessage extends OpenFilePacket {

	public static Packet readFrom(final InputStream is) throws IOException {
		long requestId = LongCodec.readUnsignedInt(is);
		String filename = ByteBlock.readText(is);
		ExtendedOptions options = (ExtendedOptions) ExtendedOptions.readOptions(is);
		SessionSettings attrs = (SessionSettings) SessionSettings.readFrom2(is);
		// The options record supplies both the open settings and the access set.
		Packet message = new SerializableMessage(filename, options.toSettings(), options.toOptionsSet(), attrs);
		message.setValue(requestId);
		return message;
	}

	public SerializableMessage(String filename, FileOpenOptions settings, FileAccessOptions accessSettings, SessionSettings attrs) {
        super(filename, settings, accessSettings, attrs);
    }

    protected void writeOptions(OutputStream os) throws IOException {
        ExtendedOptions.writeOptions(flags, accessType, os);
    }

}
