package com.elrorio.ant;

public class TextNode extends Node {

    // value of the TextNode
    private String value;

    /**
     * Constructor.
     *
     * @param id of the type of the TextNode
     */
    public TextNode(int id) {
        super(id);
    }

    /**
     * Constructor.
     *
     * @param start starting token for this Node
     * @param id of the type of the TextNode
     */
    public TextNode(Token2 start, int id) {
        super(start, id);
    }

    /**
     * Lets this Node accept a visitor.
     *
     * @param visitor        the visitor that will visit this node
     * @param data any which visitor needed to pass visiting methods
     * @return the value at this node
     * @throws ParserException if visiting fails
     */
    public Object accept(NodeVisitor visitor, Object data) throws ParserException {
        return visitor.visit(this, data);
    }

    /**
     * Returns the value this node holds
     *
     * @return value for this node
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of this node.
     *
     * @param value value for this node
     */
    public void setValue(String value) {
        this.value = value;
    }

}
