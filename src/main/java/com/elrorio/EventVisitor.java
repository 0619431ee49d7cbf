package com.elrorio;

/**
 * Receives the events of a file transfer client; each {@link KeyEvent2} dispatches itself to
 * the matching method.
 */
public interface EventVisitor {

    void visit(NamedKeyEvent evt);

    void visit(TextEvent evt);

    void visit(StatusEvent2 evt);

    void visit(NamePairEvent evt);

    void visit(LabelPairEvent evt);

    void visit(StringPairEvent evt);

    void visit(NamedEvent evt);

    void visit(ProgressEvent evt);

    void visit(ProgressEvent2 evt);

    void visit(FileMovedEvent2 evt);

    void visit(ReadyEvent evt);

    void visit(TransferEvent evt);
}
