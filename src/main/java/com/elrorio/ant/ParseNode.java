package com.elrorio.ant;

public class ParseNode extends Node {
    public ParseNode(Token2 p, int id) {
        super(p, id);
    }

    public Object accept(NodeVisitor visitor, Object data) throws ParserException {
        return visitor.visit(this, data);
    }
}
