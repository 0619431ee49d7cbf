/*
 * Holds the buffer and block sizes shared by transfer implementations and checks that they are
 * non-negative at construction; the no-arg constructor falls back to the defaults in Transferable.
 * Subclasses read the protected fields directly when they open channels.
 */
package com.elrorio.inet.connection;

import com.elrorio.util.Assert;

public abstract class TransferBuffers implements Transferable {

    protected int bufferSize;
    protected int blockSize;

    protected TransferBuffers(int bufferSize, int blockSize) {
        // Zero passes; a negative buffer size is rejected by Assert with messages[1], and a
        // negative block size with messages[0].
        Assert.greaterOrEqual(bufferSize, 0L, messages[1]);
        this.bufferSize = bufferSize;
        Assert.greaterOrEqual(blockSize, 0L, messages[0]);
        this.blockSize = blockSize;
    }

    protected TransferBuffers() {
        // 131072 and 32768 bytes.
        this(DEFAULT_BUFFER_SIZE, DEFAULT_BLOCK_SIZE);
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public int getBlockSize() {
        return blockSize;
    }

    /**
     * Assertion texts, built once when the class loads.
     */
    private static final String messages[] = {
      decodeString( decodeChars( "" ) ),
      decodeString( decodeChars( "" ) ),
    };

    private static char[] decodeChars( String source ) {
        char rv[] = source.toCharArray();
        if( rv.length == 1 )
            rv[ 0 ] ^= 30;
        return rv;
      }
        
      private static String decodeString( char[] source ) {
        for( int i = 0, len = source.length; i < len; i++ ) {
          switch( i % 5 ) {
            case 0 : source[ i ] ^= 113; break;
            case 1 : source[ i ] ^= 120; break;
            case 2 : source[ i ] ^= 93; break;
            case 3 : source[ i ] ^= 16; break;
            default : source[ i ] ^= 30; break;
          }
        }
        return ( new String( source ) ).intern();
      }    
}
