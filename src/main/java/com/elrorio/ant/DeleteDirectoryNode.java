package com.elrorio.ant;

public class DeleteDirectoryNode extends Node {
    private String path;

    public DeleteDirectoryNode(Token2 p, int id) {
        super(p, id);
    }

    public Object accept(NodeVisitor visitor, Object data) throws ParserException {
        return visitor.visit(this, data);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
