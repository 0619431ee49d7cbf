/*
 * Defines seekable, byte-level reads and writes over a file entry's content. position and seek
 * track the current offset, and getEntry returns the FileNode being accessed.
 */
package com.elrorio.inet.file;

import java.io.IOException;

/**
 * Random access to the content of a file entry.
 */
public interface RandomAccessStream {

  void flush() throws IOException;

  long position() throws IOException;

  void seek(long position) throws IOException;

  int readByte() throws IOException;

  int read(byte[] buffer) throws IOException;

  int read(byte[] buffer, int offset, int length) throws IOException;

  void writeByte(int i) throws IOException;

  void write(byte[] buffer) throws IOException;

  void write(byte[] buffer, int offset, int length) throws IOException;

  FileNode getEntry();

}
