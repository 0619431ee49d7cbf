/*
 * Adapts a java.security.MessageDigest to the ByteStream interface: every byte written feeds the
 * hash, and toByteArray yields the finished digest.
 */
package com.elrorio.inet;

import java.security.MessageDigest;

/**
 * Wraps a MessageDigest for the given algorithm and, if not null, provider.
 */
public class DigestWrapper implements ByteStream{

    private final MessageDigest digest;

    public DigestWrapper(String algorithm, String provider){
        try{
            digest = null != provider ?
                MessageDigest.getInstance(algorithm, provider) :
                MessageDigest.getInstance(algorithm);
        }
        catch(Exception ex){
            // Any lookup failure, such as an unknown algorithm or provider, becomes an
            // IllegalArgumentException that carries only the cause's message.
            throw new IllegalArgumentException(ex.getMessage());
        }
    }
    
    public int size(){
        return digest.getDigestLength();
    }

    public void writeByte(byte b){
        digest.update(b);
    }

    public void writeBytes(byte[] data){
        digest.update(data);
    }

    public void writeRange(byte data[], int offset, int length){
        digest.update(data, offset, length);
    }

    public byte[] toByteArray(){
        // MessageDigest.digest() finishes the hash and resets the digest, so a second call with no
        // writes in between returns the hash of empty input.
        return digest.digest();
    }

    public void reset(){
        digest.reset();
    }
    
}
