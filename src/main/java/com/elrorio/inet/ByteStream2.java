/*
 * Declares a minimal byte channel: a single-byte read, a single-byte write, and writes from a byte
 * array.
 */
package com.elrorio.inet;

public interface ByteStream2 {

  int read();

  void write(int n);

  void write(byte[] buffer, int pos, int n);

  void write(byte[] buffer, int pos);
}
