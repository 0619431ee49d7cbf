/*
 * Event that carries one text value and dispatches itself to a ConsoleEventHandler. The text is
 * checked when the event is built and stored in a final field. getParametersString renders it
 * after a fixed prefix taken from a string table built at class load.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.HandlerEvent;
import com.elrorio.inet.SessionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class TextMessage extends HandlerEvent {

    private final String text;

    private static final String[] STRINGS = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };


    /**
     * text goes through Assert.isValidString before assignment, so an event never holds text that
     * failed that check.
     */
    public TextMessage(SessionContext context, String text) {
        super(context);
        Assert.isValidString(text);
        this.text = text;
    }


    public String getText() {
        return text;
    }


    public String getName() {
        return STRINGS[0];
    }


    public String getParametersString() {
        // Output is the prefix in STRINGS[1] followed directly by the text, with no separator
        // added here.
        return new StringBuffer().append(STRINGS[1]).append(text).toString();
    }


    /**
     * Casts the handler to ConsoleEventHandler, so any other handler type throws
     * ClassCastException instead of receiving onMessage.
     */
    protected void accept(EventHandler handler) {
        ((ConsoleEventHandler)handler).onMessage(this);
    }

    // string table decoding
    private static char[]toXorChars(String l){char[]s=l.toCharArray();if(s.length==1)s[0]^=115;return s;}private static String xorDecode(char[]l){for(int q=0,imaxQ=l.length;q<imaxQ;q++)l[q]^=new char[]{31,21,52,51,115}[q%5];return new String(l).intern();}
}
