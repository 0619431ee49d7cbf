/*
 * Forms a singly linked chain of string transformations. apply runs this filter's doApply and
 * passes the output on to the next filter, so the chain's result is the last filter's output.
 * dispose walks the same chain, calling each doDispose in order and unlinking each node.
 * Subclasses supply doApply and may override doDispose. A ProcessException from any link
 * propagates and stops the rest of the chain.
 */
package com.elrorio.util;

public abstract class StringFilter
{
    private StringFilter next;

    protected StringFilter()
    {

    }

    protected StringFilter(StringFilter next)
    {
        chain(next);
    }

    public StringFilter getNext()
    {
        return next;
    }

    public StringFilter chain(StringFilter link)
    {
        // Returns the new link, so calls can be written as a.chain(b).chain(c) to build a, then b,
        // then c.
        return (next = link);
    }

    public String apply(String input) throws StringFilter.ProcessException
    {
        String output = doApply(input);
        return (next != null) ? next.apply(output) : output;
    }

    public void dispose()
    {
        doDispose();
        if (next != null)
            next.dispose();
        // The link is cleared only after the rest of the chain has been disposed, so this filter
        // can no longer pass input to it.
        next = null;
    }

    protected abstract String doApply(String input) throws StringFilter.ProcessException;

    protected void doDispose()
    {

    }

    public static class ProcessException extends Exception
    {
        private final StringFilter filter;

        public ProcessException(StringFilter filter)
        {
            super();
            this.filter = filter;
        }

        public ProcessException(StringFilter filter, String message)
        {
            super(message);
            this.filter = filter;
        }

        public ProcessException(StringFilter filter, String message, Throwable cause)
        {
            super(message, cause);
            this.filter = filter;
        }

        public ProcessException(StringFilter filter, Throwable cause)
        {
            super(cause);
            this.filter = filter;
        }
    }
}
