package com.elrorio.ant;

/**
 * Base of the syntax tree nodes of a transfer script; the node's id is one of
 * {@link CommandKinds}.
 */
public class Node implements TreeNode {

    public static boolean flowFlag;

    protected TreeNode parent;

    protected TreeNode[] children;

    protected int id;

    protected Token2 parser;

    public Node(int id) {
        this.id = id;
    }

    public Node(Token2 p, int id) {
        this(id);
        parser = p;
    }

    public void setParent(TreeNode parent) {
        this.parent = parent;
    }

    public void addChild(TreeNode child) {
        if (children == null) {
            children = new TreeNode[] {child};
        } else {
            TreeNode[] grown = new TreeNode[children.length + 1];
            System.arraycopy(children, 0, grown, 0, children.length);
            grown[children.length] = child;
            children = grown;
        }
        child.setParent(this);
    }

    public Object accept(NodeVisitor visitor, Object data) throws ParserException {
        return visitor.visit(this, data);
    }
}
