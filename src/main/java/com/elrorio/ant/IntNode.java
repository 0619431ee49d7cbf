/*
 * Syntax-tree node for an integer value; accept hands it to the visitor's IntNode overload.
 */
package com.elrorio.ant;

public class IntNode extends Node {

    public IntNode(int id) {
        super(id);
    }

    public IntNode(Token2 p, int id) {
        super(p, id);
    }

    public Object accept(NodeVisitor visitor, Object data) throws ParserException {
        return visitor.visit(this, data);
    }
}
