package com.elrorio.inet.util;

/**
 * A transfer encoding of binary data as characters (base64, quoted-printable, uuencode).
 */
public interface Codec {

    char[] encode(byte[] rawBytes);

    byte[] decode(char[] chars);
}
