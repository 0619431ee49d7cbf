package com.elrorio.util.cli;

import com.elrorio.util.ListIterator;

/**
 * A command line option parsed from a list of arguments.
 */
public interface Option extends Comparable {
    public int ANY_POSITION = 0x7fffffff;

    public String getName();

    public boolean isRequired();

    public int getPosition();

    public String parse(ListIterator listiterator);
}
