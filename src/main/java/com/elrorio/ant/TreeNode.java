package com.elrorio.ant;

/**
 * A node of the syntax tree of a transfer script.
 */
public interface TreeNode {

    void addChild(TreeNode child);
}
