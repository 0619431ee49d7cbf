/*
 * Event carrying two strings, first and second, that dispatches itself to an EventVisitor.
 */
package com.elrorio;

public class NamePairEvent extends KeyEvent2 {

    private String first;
    private String second;

    public NamePairEvent(Object source, String first, String second) {
        super(source);
        this.first = first;
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public void dispatch(EventVisitor visitor) {
        // A null visitor is ignored; otherwise the visit overload for NamePairEvent is chosen.
        if (visitor != null) {
            visitor.visit(this);
        }
    }
}
