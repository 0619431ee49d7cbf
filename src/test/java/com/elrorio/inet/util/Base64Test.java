package com.elrorio.inet.util;

import org.junit.Test;

import static org.junit.Assert.*;

/** Base64 text, as armored keys and mail carry it, decodes to its bytes. */
public class Base64Test {

    @Test
    public void decodingSkipsLineBreaksAndPadding() {
        Base64 base64 = new Base64();
        assertEquals("hello", new String(base64.decode("aGVs\r\nbG8=".toCharArray())));
        assertEquals("hell", new String(base64.decode("aGVs bA==".toCharArray())));
        assertArrayEquals(new byte[] {(byte) 0xfb, (byte) 0xff, (byte) 0xbf}, base64.decode("+/+/".toCharArray()));
        assertEquals(0, base64.decode("\u00e9=\n".toCharArray()).length);
    }
}
