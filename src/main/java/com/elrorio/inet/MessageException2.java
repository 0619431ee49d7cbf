/*
 * Exception carrying only a message, passed straight to WrappedException's constructor.
 */
package com.elrorio.inet;

public class MessageException2 extends WrappedException {
    public MessageException2(String message) {
        super(message);
    }
}
