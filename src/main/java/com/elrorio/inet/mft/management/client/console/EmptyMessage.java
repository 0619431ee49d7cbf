/*
 * Event without parameters that dispatches itself to a CommandEventHandler. Its name is a constant
 * computed once when the class loads, and its parameter string is always empty.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.HandlerEvent;
import com.elrorio.inet.SessionContext;
import com.elrorio.util.event.EventHandler;

public final class EmptyMessage extends HandlerEvent {

    private static final String name = xorDecode(toXorChars(""));


    public EmptyMessage(SessionContext context) {
        super(context);
    }


    public String getName() {
        return name;
    }


    public String getParametersString() {
        return "";
    }


    /**
     * The handler must be a CommandEventHandler; any other handler type throws ClassCastException
     * before handleEmptyMessage is reached.
     */
    protected void accept(EventHandler handler) {
        ((CommandEventHandler)handler).handleEmptyMessage(this);
    }
    // string table decoding
    private static char[]toXorChars(String l){char[]s=l.toCharArray();if(s.length==1)s[0]^=97;return s;}private static String xorDecode(char[]l){for(int q=0,imaxQ=l.length;q<imaxQ;q++)l[q]^=new char[]{61,51,37,112,97}[q%5];return new String(l).intern();}
}
