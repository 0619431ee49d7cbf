package com.elrorio.util;

/**
 * A formatter which encodes/decodes binary data to/from a String.
 * @see Base64Format
 */
public interface BinaryDataFormat {
    /**
     * Encodes binary data and returns the String representing its value.
     * @param data the array containing data to encode.
     * @return the String representing its value.
     */
    public String format(byte[] data);

    public byte[] parse(String data);
}
