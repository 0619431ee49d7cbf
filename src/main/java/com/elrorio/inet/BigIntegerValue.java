/*
 * Wraps a non-null BigInteger as a comparable value object and offers static stream helpers that
 * delegate to ByteBlock. Big integers travel as ByteBlock raw byte blocks holding BigInteger's
 * two's-complement bytes, so negative values keep their sign.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Wrapper around a BigInteger with stream encoding helpers.
 * 
 */
public class BigIntegerValue implements Comparable {
    private final BigInteger value;    
    
    public static byte[] readBytes(InputStream in) throws IOException {
        return ByteBlock.readBytes(in);
    }
    
    public static void writeBytes(byte[] data, OutputStream out) throws IOException {
        ByteBlock.writeBytes(data, out);
    }

    public static BigInteger readBigInteger(InputStream in) throws IOException {
        Assert.notNull(in);
        
        // The bytes are read as big-endian two's complement; an empty block makes the BigInteger
        // constructor throw NumberFormatException.
        byte[] rawBytes = ByteBlock.readRawBytes(in);
        return new BigInteger(rawBytes);
    }
    
    public static BigIntegerValue readValue(InputStream in) throws IOException {
        return new BigIntegerValue(readBigInteger(in));
    }
    
    public static void writeBigInteger(BigInteger value, OutputStream out) throws IOException {
        Assert.notNull(value);
        Assert.notNull(out);
        
        // toByteArray adds a sign byte when needed, e.g. 255 becomes the two bytes 0x00 0xFF, so
        // readBigInteger gets back 255 rather than -1.
        byte[] bytes = value.toByteArray();
        ByteBlock.writeRawBytes(bytes, out);
    }
    
    public BigIntegerValue(BigInteger value) {
        Assert.notNull(value);
        this.value = value;
    }
    
    public BigInteger getValue() {
        return value;
    }
    
    public String toString() {
        return value.toString();
    }
    
    public int hashCode() {
        return value.hashCode();
    }
    
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BigIntegerValue)) {
            return false;
        }
        
        BigIntegerValue rhs = (BigIntegerValue) o;
        return value.equals(rhs.value);
    }
    
    /**
     * The cast means comparing with anything other than a BigIntegerValue throws
     * ClassCastException.
     */
    public int compareTo(Object o) {
        BigIntegerValue rhs = (BigIntegerValue) o;
        return value.compareTo(rhs.value);
    }
    
    public void writeTo(OutputStream out) throws IOException {
        writeBigInteger(value, out);
    }
}
