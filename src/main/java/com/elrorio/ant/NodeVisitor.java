/*
 * Declares one visit overload per syntax-tree node class, so a single object can handle every node
 * type during a walk. Each node's accept calls visitor.visit(this, data), and Java picks the
 * overload from the static type of this, so the call reaches the matching method here without
 * casts. The data argument and the return value pass state between visits as the implementer
 * chooses. Any visit may stop a walk by throwing ParserException.
 */
package com.elrorio.ant;

public interface NodeVisitor {
    /**
     * Receives any call whose argument has the static type Node rather than one of the subclasses
     * listed below.
     */
    Object visit(Node n, Object data) throws ParserException;

    Object visit(ParseNode n, Object data) throws ParserException;

    Object visit(CommandNode n, Object data) throws ParserException;

    Object visit(WaitNode n, Object data) throws ParserException;

    Object visit(PromptMaskNode n, Object data) throws ParserException;

    Object visit(PromptNode n, Object data) throws ParserException;

    Object visit(SetStringVariableNode n, Object data) throws ParserException;

    Object visit(SetIntVariableNode n, Object data) throws ParserException;

    Object visit(SetBooleanVariableNode n, Object data) throws ParserException;

    Object visit(SetDynamicVariableNode n, Object data) throws ParserException;

    Object visit(PathNode n, Object data) throws ParserException;

    Object visit(SettingNode n, Object data) throws ParserException;

    Object visit(CopyLocalFileNode n, Object data) throws ParserException;

    Object visit(AppendNode n, Object data) throws ParserException;

    Object visit(CmdNode n, Object data) throws ParserException;

    /**
     * ValueNode2 and ValueNode, like NameNode2 and NameNode, are distinct classes with separate
     * overloads, so each needs its own handling.
     */
    Object visit(ValueNode2 n, Object data) throws ParserException;

    Object visit(ChangeDirectoryNode n, Object data) throws ParserException;

    Object visit(ChangeLocalDirectoryNode n, Object data) throws ParserException;

    Object visit(ConnectNode n, Object data) throws ParserException;

    Object visit(IntNode n, Object data) throws ParserException;

    Object visit(DeleteNode n, Object data) throws ParserException;

    Object visit(DeleteDirectoryNode n, Object data) throws ParserException;

    Object visit(NameNode n, Object data) throws ParserException;

    Object visit(TextNode n, Object data) throws ParserException;

    Object visit(StringNode n, Object data) throws ParserException;

    Object visit(NameNode2 n, Object data) throws ParserException;

    Object visit(MultiDownloadNode n, Object data) throws ParserException;

    Object visit(UploadNode n, Object data) throws ParserException;

    Object visit(UploadDirNode n, Object data) throws ParserException;

    Object visit(MultiUploadNode n, Object data) throws ParserException;

    Object visit(WordNode n, Object data) throws ParserException;

    Object visit(PairNode n, Object data) throws ParserException;

    Object visit(RenameNode n, Object data) throws ParserException;

    Object visit(ValueNode n, Object data) throws ParserException;
}
