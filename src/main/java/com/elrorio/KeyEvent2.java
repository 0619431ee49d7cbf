/*
 * Abstract base for events that carry a source object and hand themselves to an EventVisitor
 * through dispatch.
 */
package com.elrorio;

import java.util.EventObject;

public abstract class KeyEvent2 extends EventObject
{
    public static boolean enabled = false;


    // Constructors
    protected KeyEvent2(Object source)
    {
        super(source);
    }


    // Public
    public abstract void dispatch(EventVisitor eventVisitor);
}
