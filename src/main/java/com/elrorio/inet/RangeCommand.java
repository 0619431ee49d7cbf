/*
 * Timed command that carries an offset and a length and is handed to WindowAdjustListener
 * handlers. The two factories differ only in how they get the id: create uses lookupIdOf and
 * createAlt uses lookupAltIdOf. Both go through the public constructor, which rejects a negative
 * length through Assert. Both fields are final, so values do not change after construction.
 * getParametersString builds text from the id, offset and length, each preceded by a label from a
 * table built when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Command holding an offset and a non-negative length.
 */
public final class RangeCommand extends AbstractTimedCommand{

    private final long offset;
    private final long length;

    /**
     * Takes the command id from lookupIdOf for this session.
     */
    public static RangeCommand create(SessionContext session, long offset, long length){
        return new RangeCommand(session, lookupIdOf(session), offset, length);
    }

    /**
     * Same as create, but takes the id from lookupAltIdOf.
     */
    public static RangeCommand createAlt(SessionContext session, long offset, long length){
        return new RangeCommand(session, lookupAltIdOf(session), offset, length);
    }

    public RangeCommand(SessionContext session, long id, long offset, long length) {
        super(session, id);
        this.offset = offset;
        // Only length is checked; offset can be any long. A length of 0 passes, while -1 fails
        // with strings[1] as the message.
        Assert.greaterOrEqual(length, 0L, strings[1]);
        this.length = length;
    }

    public long getOffset() {
        return offset;
    }

    public long getLength() {
        return length;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // Output order is label, id, label, offset, label, length. With id 7, offset 100 and
        // length 50, the numbers appear as 7, 100 and 50, each after its own label.
        return new StringBuffer().
        append(strings[4]).
        append(id).
        append(strings[3]).
        append(offset).
        append(strings[2]).
        append(length).
        toString();
    }

    /**
     * Passes this command to the given handler.
     *
     * @param handler the WindowAdjustListener that processes this command.
     */
    protected void accept(EventHandler handler){
        ((WindowAdjustListener)handler).windowAdjusted(this);
    }

    private static String decodeString(char[] chars){
        int length = chars.length;
        char[] chars2 = chars;
        for( int i=0; length>i; i++){
            switch(i%5){
                case 0: chars2[i] = (char)(chars2[i]^0x32); break;
                case 1: chars2[i] = (char)(chars2[i]^0x14); break;
                case 2: chars2[i] = (char)(chars2[i]^0x29); break;
                case 3: chars2[i] = (char)(chars2[i]^0x2A); break;
                default:chars2[i] = (char)(chars2[i] ^ 0x38);break;
            }
            length =  chars2.length;
        }
        return new String(chars2).intern();
    }

    private static char[] toXorChars(String str){
        char[] result = str.toCharArray();
        if ( result.length== 1) result[0] = (char) (result[0]^0x38);
        return result;
    }

    /**
     * Built once when the class loads. Index 0 is the name, 1 is the assertion message, and 2 to 4
     * are the parameter labels.
     */
    private static final String[] strings = new String[] { decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")) };

}
