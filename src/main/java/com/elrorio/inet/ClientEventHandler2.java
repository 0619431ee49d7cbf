/*
 * Extends FileRequestHandler to set up each new session and to send status replies. When a
 * ContextEvent2 arrives, handle binds this handler to the session under a class resolved by name,
 * then registers three default body codecs. sendOk and sendFailure each send an EncryptedPayload2
 * with the request id, a numeric code and two strings from a table built when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

public class ClientEventHandler2 extends FileRequestHandler{
    /**
     * Cache for the class named by strings[0]. It is filled on the first call to handle.
     */
    static Class boundClass;

    /**
     * One set of codec instances, shared by every session this handler sets up.
     */
    private static final BodyCodec[] defaultCodecs = new BodyCodec[]{
        new LongBytesCodec(),
        new DataMessageCodec(),
        new Codec22()
    };

    public void handle(ContextEvent2 event){
        SessionContext session = event.getClient();
        // The session is bound to this handler before the codecs are registered.
        session.bind(boundClass == null ? (boundClass = loadClass(strings[0])) : boundClass, this);
        registerAll(session, defaultCodecs);
    }

    protected void sendOk(SessionContext session, long id){
        // Code 2 marks success and pairs strings[2] with strings[1].
        new EncryptedPayload2(session, id, 2, strings[2], strings[1]).send();
    }

    protected void sendFailure(SessionContext session, long id, Throwable cause){
        // A HandleException gets code 3 with strings[4]. Any other Throwable, including runtime
        // exceptions, gets code 4 with strings[3]. The cause's own message is not sent.
        if (cause instanceof HandleException)
            new EncryptedPayload2(session, id, 3, strings[4], strings[1]).send();
        else
            new EncryptedPayload2(session, id, 4, strings[3], strings[1]).send();
    }

    static Class loadClass(String className){
        try{
            return Class.forName(className);
        }catch(ClassNotFoundException e){
            // Turns the checked lookup failure into an unchecked NoClassDefFoundError and keeps
            // the original as its cause.
            throw (NoClassDefFoundError)(new NoClassDefFoundError().initCause(e));
        }
    }

    private static String decodeString(char[] chars){
        int length = chars.length;
        char[] chars2 = chars;
        for( int i=0; length>i; i++){
            switch(i%5){
                case 0: chars2[i] = (char)(chars2[i]^0x53); break;
                case 1: chars2[i] = (char)(chars2[i]^0x6F); break;
                case 2: chars2[i] = (char)(chars2[i]^0x3B); break;
                case 3: chars2[i] = (char)(chars2[i]^0x1F); break;
                default:chars2[i] = (char)(chars2[i] ^ 0x5D);break;
            }
            length =  chars2.length;
        }
        return new String(chars2).intern();
    }

    private static char[] toXorChars(String str){
        char[] result = str.toCharArray();
        if ( result.length== 1) result[0] = (char) (result[0]^0x5D);
        return result;
    }

    /**
     * Built once when the class loads. The indexes 0 to 4 are the ones used by handle, sendOk and
     * sendFailure.
     */
    private static final String[] strings = new String[] { decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")) };

}
