package com.elrorio;

/**
 * Tells that a client is ready for the next command.
 */
public class ReadyEvent extends KeyEvent2 {

    public ReadyEvent(Object source) {
        super(source);
    }

    public void dispatch(EventVisitor visitor) {
        if (visitor != null) {
            visitor.visit(this);
        }
    }
}
