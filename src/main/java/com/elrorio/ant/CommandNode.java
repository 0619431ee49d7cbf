package com.elrorio.ant;

public class CommandNode extends Node {
    public CommandNode(Token2 p, int id) {
        super(p, id);
    }

    public Object accept(NodeVisitor visitor, Object data) throws ParserException {
        return visitor.visit(this, data);
    }
}
