package com.elrorio.ant;

public class NameNode extends Node {
    // name of the NameNode
    private String value;

    /**
     * Constructor
     *
     * @param id of the type of the NameNode
     */
    public NameNode(int id) {
        super(id);
    }

    /**
     * Constructor
     *
     * @param start starting token for this Node
     * @param id of the type of the NameNode
     */
    public NameNode(Token2 start, int id) {
        super(start, id);
    }

    public Object accept(NodeVisitor visitor, Object data) throws ParserException {
        return visitor.visit(this, data);
    }

    /**
     * Returns the name held by this node
     *
     * @return the name held by this node
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the name held by this node
     *
     * @param value name held by this node
     */
    public void setValue(String value) {
        this.value = value;
    }
}
