/*
 * Converts between an AddressPort and text made of unsigned decimal numbers joined by SEPARATOR:
 * the address bytes, then the high and low byte of the port. encode appends each masked address
 * byte and then splits the port by shifting. decode splits the text with StringTools, requires
 * exactly six parts through Assert, and rebuilds the four address bytes and the port. The class
 * has only static members and a private constructor, and its assertion message comes from a table
 * built when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

/**
 * Converts an address and port to and from a text form of six numbers:
 * four address bytes followed by the high and low byte of the port.
 */
public final class AddressCodec {

    private static final int ADDRESS_BYTES = 4;

    private static final int PARTS_COUNT = ADDRESS_BYTES + 2;

    private static final String SEPARATOR = "";

    public static String encode(AddressPort address){
        byte[] bytes = address.getAddressBytes();
        int port = address.getPort();
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < bytes.length; i++){
            // Masking with 0xff prints each byte as 0 to 255, so a byte of -64 prints as 192.
            result.append(bytes[i] & 0xff);
            result.append(SEPARATOR);
        }
        // The port is split into its high and low bytes: 8080 gives 31, then 144.
        result.append((port >> 8) & 0xff);
        result.append(SEPARATOR);
        result.append(port & 0xff);
        return result.toString();
    }

    public static AddressPort decode(String command){
        String[] parts = StringTools.split(command, SEPARATOR, false);
        Assert.areEqual(parts.length, PARTS_COUNT, message);
        byte[] byteAddress = new byte[ADDRESS_BYTES];
        for (int i = 0; i < byteAddress.length; i++)
            byteAddress[i] = (byte)Integer.parseInt(parts[i]);
        // Rebuilds the port from the two parts: 31 and 144 give (31 << 8) | 144 = 8080.
        int port = ((Integer.parseInt(parts[ADDRESS_BYTES])) << 8) |
            Integer.parseInt(parts[ADDRESS_BYTES + 1]);
        return new AddressPort(byteAddress, port);
    }

    /**
     * Private so that no instances are made; both methods are static.
     */
    private AddressCodec(){}

    private static String decodeString(char[] chars){
        int length = chars.length;
        char[] chars2 = chars;
        for( int i=0; length>i; i++){
            switch(i%5){
                case 0: chars2[i] = (char)(chars2[i]^0x17); break;
                case 1: chars2[i] = (char)(chars2[i]^0x65); break;
                case 2: chars2[i] = (char)(chars2[i]^0x0E); break;
                case 3: chars2[i] = (char)(chars2[i]^0x15); break;
                default:chars2[i] = (char)(chars2[i] ^ 0x7C);break;
            }
            length =  chars2.length;
        }
        return new String(chars2).intern();
    }

    private static char[] toXorChars(String str){
        char[] result = str.toCharArray();
        if ( result.length== 1) result[0] = (char) (result[0]^0x7C);
        return result;
    }

    /**
     * Built once when the class loads by passing each literal through toXorChars and then
     * decodeString. message is the text that Assert uses when the part count is wrong.
     */
    private static final String[] strings = new String[] { decodeString(toXorChars("")) };

    private static final String message = strings[0];

}
