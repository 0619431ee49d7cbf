/*
 * Timed message that keeps its text as bytes and hands itself to ChannelHandler instances. The
 * byte constructor stores the array after a null check. The String constructor takes the timestamp
 * from readTimestamp(session) and encodes the text through StringTools, using the charset name in
 * strings[0]. getText decodes with that same name, so text put in through the String constructor
 * comes back through getText.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * Message carrying text stored as encoded bytes.
 */
public class TextCommand extends TimedMessage {

    /**
     * Stored as given and returned as is by getData, so changes to the caller's array show through
     * here.
     */
    private final byte[] data;

    public TextCommand(SessionContext session, long timestamp,
            byte[] data) {
        super(session, timestamp);
        Assert.notNull(data);
        this.data = data;
    }

    public TextCommand(SessionContext session, String text) {
        // Arguments are evaluated left to right, so the timestamp is read before the text is
        // encoded.
        this(session, readTimestamp(session), StringTools.encode(text,strings[0]));
    }

    public byte[] getData() {
        return data;
    }

    public String getText() {
        // Decodes again on every call; the result is not cached.
        return StringTools.decode(data, strings[0]);
    }

    public String getName() {
        return strings[3];
    }

    /**
     * Calls getText, so each call decodes the bytes again.
     */
    public String getParametersString() {
        return new StringBuffer().
            append(strings[2]).
            append(timestamp).
            append(strings[1]). 
            append(getText()). 
            toString();
    }

    /**
     * Passes this message to the given handler.
     *
     * @param handler the ChannelHandler that processes this message.
     */
    protected void accept(EventHandler handler){
        ((ChannelHandler)handler).process(this);
    }

    private static String decodeString(char[] chars){
        int length = chars.length;
        char[] chars2 = chars;
        for( int i=0; length>i; i++){
            switch(i%5){
                case 0: chars2[i] = (char)(chars2[i]^0x60); break;
                case 1: chars2[i] = (char)(chars2[i]^0x19); break;
                case 2: chars2[i] = (char)(chars2[i]^0x17); break;
                case 3: chars2[i] = (char)(chars2[i]^0x27); break;
                default:chars2[i] = (char)(chars2[i] ^ 0x61);break;
            }
            length =  chars2.length;
        }
        return new String(chars2).intern();
    }

    private static char[] toXorChars(String str){
        char[] result = str.toCharArray();
        if ( result.length== 1) result[0] = (char) (result[0]^0x61);
        return result;
    }

    /**
     * Built once when the class loads. Index 0 is the charset name; 1 and 2 are labels; 3 is the
     * message name.
     */
    private static final String[] strings = new String[] { decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")) };

}
