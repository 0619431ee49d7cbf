package com.elrorio.inet;

/**
 * Implemented by messages that accept a {@link MessageVisitor2}.
 *
 * @see MessageVisitor2
 */
public interface Visitable {

    void accept(MessageVisitor2 visitor);

}
