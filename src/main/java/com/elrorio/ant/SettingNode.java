/*
 * Syntax-tree node holding a key string and a value string, each null until its setter runs;
 * accept selects the visitor's SettingNode overload.
 */
package com.elrorio.ant;

public class SettingNode extends Node {
    /**
     * Each setter fills only its own field, so a node can be visited with only one of the two set.
     */
    private String key;

    private String value;

    public SettingNode(int id) {
        super(id);
    }

    public SettingNode(Token2 p, int id) {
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
