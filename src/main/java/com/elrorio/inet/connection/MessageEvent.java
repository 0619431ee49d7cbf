package com.elrorio.inet.connection;

import java.util.EventObject;

/**
 * A <code>MessageEvent</code> delivers a message.
 *
 */
public class MessageEvent extends EventObject {

    private String message;

    /**
     * Constructs a new <code>MessageEvent</code>.
     *
     * @param  source
     *           the object that generated the event.
     * @param  message
     *           the text of the message.
     */
    public MessageEvent(Object source, String message) {
        super(source);
        this.message = message;
    }

    /**
     * Returns the message delivered by this <code>MessageEvent</code>.
     *
     * @return the message text.
     */
    public String getMessage() {
        return message;
    }

}
