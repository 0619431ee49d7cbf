/*
 * Syntax-tree node holding a key string and a value string, both null until set; accept selects
 * the visitor's PairNode overload.
 */
package com.elrorio.ant;

public class PairNode extends Node {
    /**
     * Key and value are set independently, so either one may still be null when the node is
     * visited.
     */
    private String key;

    private String value;

    public PairNode (int id) {
        super(id);
    }

    public PairNode(Token2 p, int id) {
        super(p, id);
    }

    public Object accept(NodeVisitor visitor, Object data) throws ParserException {
        return visitor.visit(this, data);
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
