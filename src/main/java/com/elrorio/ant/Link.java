/*
 * Singly linked cell pairing a Token with a position and a type.
 */
package com.elrorio.ant;

final class Link {

    Token node;

    int position;

    Link next;

    int type;
}
