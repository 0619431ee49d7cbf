/*
 * Command codec for NamedStringEvent, whose value may span several lines. write sends the command
 * name and then the value as two TokenIo tokens with the same delimiter. read takes the first
 * token, returns null if it does not match the name (ignoring case), and otherwise reads the rest
 * as a multiline value. getType resolves the NamedStringEvent class by name and caches it in that
 * class's static field.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for {@link NamedStringEvent} commands; the value may span several lines.
 */
public final class ExtendedSerializer implements CommandCodec{

    public String getName() {
        return strings[0];
    }

    public Class getType() {
        // The cache lives in NamedStringEvent.loadedClass, so it is shared with any other code
        // that fills that field.
        return NamedStringEvent.loadedClass == null ? ( NamedStringEvent.loadedClass = NamedStringEvent.loadClass(strings[2])): NamedStringEvent.loadedClass;
    }

    public String getKeyword() {
        return strings[1];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(Command dataObject, OutputStream out) throws IOException {
        NamedStringEvent cmd = (NamedStringEvent)dataObject;
        // Only the fourth argument differs between the two calls: false for the name, true for the
        // value. read uses the same strings[3] delimiter.
        TokenIo.writeToken(getName(), strings[3], false, false, out);
        TokenIo.writeToken(cmd.getValue(), strings[3], false, true, out);
    }

    public Command read(SessionContext session, InputStream in) throws IOException {
       // A name that does not match returns null rather than throwing. This lets a caller tell a
       // different command apart from an I/O error.
       if ( !TokenIo.readToken(in,  false, strings[3]).equalsIgnoreCase(getName())) return null;
       String value = TokenIo.readToken(in, true, strings[3]);
       // A null value becomes an empty string, so a NamedStringEvent is never built with a null
       // value. PlainSerializer does not make this substitution.
       return new NamedStringEvent(session, (null == value)? "":value);
    }

    private static String decodeString(char[] chars){
        int length = chars.length;
        char[] chars2 = chars;
        for( int i=0; length>i; i++){
            switch(i%5){
                case 0: chars2[i] = (char)(chars2[i]^0x10); break;
                case 1: chars2[i] = (char)(chars2[i]^0x68); break;
                case 2: chars2[i] = (char)(chars2[i]^0x21); break;
                case 3: chars2[i] = (char)(chars2[i]^0x2B); break;
                default:chars2[i] = (char)(chars2[i] ^ 0x32);break;
            }
            length =  chars2.length;
        }
        return new String(chars2).intern();
    }

    private static char[] toXorChars(String str){
        char[] result = str.toCharArray();
        if ( result.length== 1) result[0] = (char) (result[0]^0x32);
        return result;
    }

    /**
     * Built once when the class loads. The indexes give the name, the keyword, the type name and
     * the token delimiter.
     */
    private static final String[] strings = new String[] { decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),decodeString(toXorChars("")) };

}
