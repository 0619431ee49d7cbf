/*
 * Concrete KeyEvent2 that carries a name string. dispatch passes the event to the visitor's visit
 * overload for this type and does nothing when the visitor is null.
 */
package com.elrorio;

public class NamedKeyEvent extends KeyEvent2
{
    // Fields
    private String name;


    // Constructors
    public NamedKeyEvent(Object source, String name)
    {
        super(source);
        this.name = name;
    }


    // Properties
    public String getName()
    {
        return name;
    }


    // Public
    public void dispatch(EventVisitor eventVisitor)
    {
        if (eventVisitor != null)
            eventVisitor.visit(this);
    }
}
