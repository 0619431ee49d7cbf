/*
 * Checked exception offering the four usual constructors: empty, message, cause, and message with
 * cause.
 */
package com.elrorio.inet.mft.management.server;

public class ServiceException2 extends Exception
{

    public ServiceException2()
    {
    }

    public ServiceException2(String msg)
    {
        super(msg);
    }

    public ServiceException2(Throwable e)
    {
        super(e);
    }

    public ServiceException2(String msg, Throwable e)
    {
        super(msg, e);
    }
}
