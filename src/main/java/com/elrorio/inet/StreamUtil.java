/*
 * Consumes up to a given number of bytes from a stream in chunks of at most 8192 bytes, either
 * computing their CRC32 or feeding them to a Digest. It returns only the summary value, not the
 * bytes.
 */
package com.elrorio.inet;

import com.elrorio.BlockDigest;
import com.elrorio.Digest;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public final class StreamUtil {

    private static final int BUFFER_SIZE = 8192;

    public static long checksum(InputStream in, long count) throws IOException {

        CheckedInputStream src = new CheckedInputStream(in, new CRC32());
        byte[] buf = new byte[BUFFER_SIZE];
        // Each read asks for at most the smaller of 8192 and the bytes still wanted. With count
        // 10000, the first read asks for 8192; if it returns all of them, the next asks for 1808.
        long size = buf.length > count ? count : buf.length;
        int i;
        // Stops at end of stream or once count reaches 0. At 0, one more read of length zero
        // happens before the count test ends the loop.
        while ((i = src.read(buf, 0, (int) size)) != -1 && count > 0) {
            count -= i;
            size = buf.length > count ? count : buf.length;
        }

        return src.getChecksum().getValue();
    }

    public static byte[] readBytes(InputStream in, long count) throws IOException {

        Digest digest = new BlockDigest();
        return readBytesTo(in, count, digest);
    }

    public static byte[] readBytesTo(InputStream in, long count, Digest digest) throws IOException {

        byte[] buf = new byte[BUFFER_SIZE];
        long size = buf.length > count ? count : buf.length;

        int i;
        while ((i = in.read(buf, 0, (int) size)) != -1 && count > 0) {
            count -= i;
            digest.update(buf, 0, i);

            size = buf.length > count ? count : buf.length;
        }

        // An early end of stream still returns a digest over the bytes read so far.
        return digest.finish();
    }
}
