package com.elrorio.ant;

/**
 * A token of a transfer script; its kind is one of {@link ParserConstants}.
 */
public class Token {

    public int kind;

    public int beginLine;

    public int beginColumn;

    public String image;

    public Token next;

    public String toString() {
        return image;
    }
}
