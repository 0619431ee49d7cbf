/*
 * Hands out successive long values within bounds kept by a Counter. Each call returns the current
 * value and then steps the counter up or down. Both stepping methods are synchronized, so each
 * read-and-step pair happens as one step with respect to other such calls on the same instance.
 */
package com.elrorio.util;

import java.io.Serializable;

/**
 * A simple auto increment sequence value generator.
 */
public final class Sequence implements Serializable
{
    private Counter counter;

    public Sequence(long lowerBound, long upperBound)
    {
        this.counter = new Counter(lowerBound, upperBound, true);
    }

    public Sequence(Sequence from)
    {
        // Only the bounds are copied, so the new sequence starts from a fresh Counter rather than
        // at the source's current value.
        this(from.getLowerBound(), from.getUpperBound());
    }

    public long getLowerBound()
    {
        return counter.getLowerBound();
    }

    public long getUpperBound()
    {
        return counter.getUpperBound();
    }

    public synchronized long nextValue()
    {
        long value = counter.getValue();
        counter.increment();
        return value;
    }

    public synchronized long previousValue()
    {
        long value = counter.getValue();
        counter.decrement();
        return value;
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null || !(getClass().equals(obj.getClass())))
            return false;

        final Sequence sequence = (Sequence)obj;
        if (!counter.equals(sequence.counter))
            return false;
        return true;
    }

    public int hashCode()
    {
        return counter.hashCode();
    }

    public String toString()
    {
        return counter.toString();
    }
}
