/*
 * Event carrying one string; dispatch hands it to an EventVisitor's visit overload and ignores a
 * null visitor.
 */
package com.elrorio;

public class TextEvent extends KeyEvent2 {

    private String text;

    public TextEvent(Object source, String text) {
        super(source);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void dispatch(EventVisitor visitor) {
        if (visitor != null) {
            visitor.visit(this);
        }
    }
}
