/*
 * A ByteStream2 that discards every write and answers every read with 0, so it never reports end
 * of stream.
 */
package com.elrorio.inet;

public final class NullStream implements ByteStream2 {

    public int read() {
        return 0;
    }

    public void write(int value) {
    }

    public void write(byte[] buf, int offset, int count) {
    }

    public void write(byte[] buf, int i) {
    }
}
