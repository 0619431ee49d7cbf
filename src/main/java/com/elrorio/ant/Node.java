package com.elrorio.ant;

/**
 * Base of the syntax tree nodes of a transfer script; the id it is made with is one of
 * {@link CommandKinds}.
 */
public class Node implements TreeNode {

    public static boolean flowFlag;

    protected TreeNode[] children;

    public Node(int id) {
    }

    public Node(Token2 p, int id) {
        this(id);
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
    }

    public Object accept(NodeVisitor visitor, Object data) throws ParserException {
        return visitor.visit(this, data);
    }
}
