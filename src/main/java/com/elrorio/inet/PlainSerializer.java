/*
 * Command codec for StringEvent, whose value is a single line. write sends the command name and
 * then the value as two TokenIo tokens, using strings[0] as the delimiter. read takes the first
 * token, returns null if it does not match the name (ignoring case), and otherwise reads one more
 * token as the value. getType resolves the StringEvent class by name and caches it in that class's
 * static field.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for {@link StringEvent} commands with a single-line value.
 */
public final class PlainSerializer implements CommandCodec{

    public String getName() {
        return strings[3];
    }

    public Class getType() {
        // The cache lives in StringEvent.loadedClass, so it is shared with any other code that
        // fills that field.
        return StringEvent.loadedClass == null ? ( StringEvent.loadedClass = StringEvent.loadClass(strings[1])): StringEvent.loadedClass;
    }

    public String getKeyword() {
        return strings[2];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(Command dataObject, OutputStream out) throws IOException {
        StringEvent cmd = (StringEvent)dataObject;
        // Only the fourth argument differs: false for the name, true for the value. read expects
        // the same delimiter.
        TokenIo.writeToken(getName(), strings[0], false, false, out);
        TokenIo.writeToken(cmd.getValue(), strings[0], false, true, out);
    }

    public Command read(SessionContext session, InputStream in) throws IOException {
       // A different command name returns null instead of throwing, so a caller can try other
       // codecs.
       if (!TokenIo.readToken(in,  false, strings[0]).equalsIgnoreCase(getName())) return null;
       String value = TokenIo.readToken(in,  true, strings[0]);
       // The token is passed on as returned, without the null-to-empty substitution that
       // ExtendedSerializer makes.
       return new StringEvent(session, value);
    }

    private static String decodeString(char[] chars){
        int length = chars.length;
        char[] chars2 = chars;
        for( int i=0; length>i; i++){
            switch(i%5){
                case 0: chars2[i] = (char)(chars2[i]^0x28); break;
                case 1: chars2[i] = (char)(chars2[i]^0x12); break;
                case 2: chars2[i] = (char)(chars2[i]^0x3E); break;
                case 3: chars2[i] = (char)(chars2[i]^0x6B); break;
                default:chars2[i] = (char)(chars2[i] ^ 0x1A);break;
            }
            length =  chars2.length;
        }
        return new String(chars2).intern();
    }

    private static char[] toXorChars(String str){
        char[] result = str.toCharArray();
        if ( result.length== 1) result[0] = (char) (result[0]^0x1A);
        return result;
    }

    /**
     * Built once when the class loads. The indexes give the delimiter, the type name, the keyword
     * and the name.
     */
    private static final String[] strings = new String[] { decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")) };

}
