package com.elrorio.ant;

public class CmdNode extends Node {
    private String command;

    public CmdNode(Token2 p, int id) {
        super(p, id);
    }

    public Object accept(NodeVisitor visitor, Object data) throws ParserException {
        return visitor.visit(this, data);
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }
}
