package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * FileEntry packet serializer
 * <p/>
 */
public class PacketIO {
  private PacketIO() {
  }


  /**
   * Writes file entry to the stream
   *
   * @param fileEntry file entry
   * @param os        stream for writing
   * @throws IOException on i/o error
   */
  public static void write(FileEntry fileEntry, OutputStream os) throws IOException {
	ByteBlock.writeBytes(fileEntry.getNameBytes(), os);
	ByteBlock.writeBytes(fileEntry.getListingBytes(), os);
	EventCodec.write(fileEntry.getStatus(), os);
  }

  /**
   * Reads file entry from the stream
   *
   * @param is stream with packet
   * @return file entry from stream
   * @throws IOException on i/o error
   */
  public static FileEntry read(InputStream is) throws IOException {
	final byte[] name = ByteBlock.readBytes(is);
	final byte[] listing = ByteBlock.readBytes(is);
	final FileAttributes status = EventCodec.read(is);

	return new FileEntry(name, listing, status);
  }
}
