/*
 * Command that holds its own copy of a byte array. The first byte, read as unsigned, is the
 * command's type, and its name is that type in decimal. The parameters string joins the id with a
 * hex dump of the bytes after the type byte.
 */
package com.elrorio.inet;

import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * ProtocolOption is a command carrying raw data whose first byte is its type.
 */
public final class ProtocolOption extends AbstractTimedCommand {
    
    private final byte[] data;
    
    public static ProtocolOption create(SessionContext context, byte[] data) {
        // Takes the id from lookupIdOf for the context.
        return new ProtocolOption(context, lookupIdOf(context), data);
    }
    
    public ProtocolOption(SessionContext context, long id, byte[] data) {
        super(context, id);
        // Cloning means later writes to the caller's array do not change this command; a null
        // array throws NullPointerException here.
        this.data = (byte[]) data.clone();
    }
    
    public int getType() {
        // Masking gives 0..255, so byte -1 yields 255; an empty array throws
        // ArrayIndexOutOfBoundsException.
        return data[0] & 0xff;
    }
    
    public byte[] getData() {
        // Returns the internal array itself, not a copy.
        return data;
    }
    
    public String getName() {
        return Integer.toString(getType());
    }
    
    public String getParametersString() {
        // The dump starts at offset 1 and its length goes through clampBatch, so a one-byte array
        // adds no data text.
        return strings[1] + id + strings[0] + (data.length > 1 ? HexFormat.formatData(data, 1, clampBatch(data.length - 1)) : "");
    }
    
    protected void accept(EventHandler eventHandler) {
        ((DataEventHandler5) eventHandler).onEvent(this);
    }

    private static final String[] strings = {
        decodeString(decodeChars(
            ""  )),
        decodeString(decodeChars(
            ""  )),
    };

    private static char[] decodeChars(String s) {
      char[] chars = s.toCharArray();
      if( chars.length == 1 ) chars[0] ^= 123;
      return chars;
    }
    
    private static String decodeString(char[] chars) {
      for( int i = 0, length = chars.length; i < length; i++ )
        chars[i] ^= ( i % 5 == 0 ) ? 27 :
                    ( i % 5 == 1 ) ? 109 :
                    ( i % 5 == 2 ) ? 105 :
                    ( i % 5 == 3 ) ? 57 : 123;
      return new String(chars).intern();
    }
}
