/*
 * Protocol factory variant whose only override reports version number 2.
 */
package com.elrorio.inet;

public class ProtocolFactory2 extends ProtocolFactory
{
    private static final int VERSION = 2;

    public ProtocolFactory2()
    {
    }

    public int getVersion()
    {
        return VERSION;
    }

}
