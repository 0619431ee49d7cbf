package com.elrorio.ant;

public class ValueNode extends Node {

    // value for this node
    private String value;

    /**
     * Constructor.
     *
     * @param id type of node
     */
    public ValueNode(int id) {
        super(id);
    }

    /**
     * Constructor.
     *
     * @param start starting token for this Node
     * @param id type of node
     */
    public ValueNode(Token2 start, int id) {
        super(start, id);
    }

    /**
     * Lets this Node accept a visitor.
     *
     * @param visitor        the visitor that will visit this node
     * @param data any data that the visitor requires pass to visitor methods
     * @return the value at this node
     * @throws ParserException if visiting fails
     */
    public Object accept(NodeVisitor visitor, Object data) throws ParserException {
        return visitor.visit(this, data);
    }

    /**
     * Returns the stored value.
     *
     * @return the stored value
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value for this node.
     *
     * @param value value for this node
     */
    public void setValue(String value) {
        this.value = value;
    }

}
