/*
 * Wraps a javax.crypto Mac that is keyed once in the constructor. It feeds the Mac ints as four
 * big-endian bytes or as byte ranges, and writes the finished tag into a caller's buffer. Failures
 * from setup and from finishing are rethrown as RuntimeException.
 */
package com.elrorio.inet;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class HmacDigest implements ByteStream2 {

    private final Mac mac;

    public HmacDigest( String hmac, String provider, byte[] key ) {
        try {
            // A null provider falls back to the default provider lookup for the algorithm.
            mac = provider != null ? Mac.getInstance( hmac, provider ) : Mac.getInstance( hmac );
            SecretKeySpec macKey = new SecretKeySpec(key, mac.getAlgorithm());
            mac.init( macKey );
        }
        catch( Exception x ) {
            throw new RuntimeException( x );
        }
    }

    // ByteStream2

    public int read() {
        // Returns the tag length in bytes; a buffer given to write(bytes, off) needs that many
        // bytes free from off.
        return mac.getMacLength();
    }

    public void write( int value ) {
        // The value 0x01020304 is fed as the bytes 01, 02, 03, 04, most significant first.
        mac.update( ( byte )( value >>> 24 ) );
        mac.update( ( byte )( value >>> 16 ) );
        mac.update( ( byte )( value >>> 8 ) );
        mac.update( ( byte )( value ) );
    }

    public void write( byte[] bytes, int off, int len ) {
        mac.update( bytes, off, len );
    }

    public void write( byte[] bytes, int off ) {
        try {
            // doFinal writes the tag at off and resets the Mac, so later updates start a new tag
            // under the same key.
            mac.doFinal( bytes, off );
        }
        catch( Exception x ) {
            throw new RuntimeException( x );
        }
    }

}
