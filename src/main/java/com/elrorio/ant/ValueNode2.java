/*
 * Syntax-tree node that stores a single text value, null until set; accept selects the visitor's
 * ValueNode2 overload and not the ValueNode one.
 */
package com.elrorio.ant;

public class ValueNode2 extends Node {
    private String text;

    public ValueNode2(int id) {
        super(id);
    }

    public ValueNode2(Token2 p, int id) {
        super(p, id);
    }

    public Object accept(NodeVisitor visitor, Object data) throws ParserException {
        return visitor.visit(this, data);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
