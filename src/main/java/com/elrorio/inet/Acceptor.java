package com.elrorio.inet;

/**
 * An interface which accepts a MessageVisitor3
 */
public interface Acceptor {
	public void accept(MessageVisitor3 visitor);
}
