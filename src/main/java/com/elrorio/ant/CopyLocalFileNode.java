package com.elrorio.ant;

public class CopyLocalFileNode extends Node {
    private String source;
    private String target;

    public CopyLocalFileNode(Token2 p, int id) {
        super(p, id);
    }

    public Object accept(NodeVisitor visitor, Object data) throws ParserException {
        return visitor.visit(this, data);
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
