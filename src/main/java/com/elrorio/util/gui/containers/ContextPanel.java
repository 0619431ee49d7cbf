/*
 * JPanel that holds a required EventContext, so that its subclasses and users can bind handlers
 * and fire events through it. The shorter constructors default to a FlowLayout with double
 * buffering on. All of them chain to the four-argument constructor, which performs the null check.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.awt.FlowLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class ContextPanel extends JPanel {

    protected final EventContext context;

	 ////////////////////////////////////////////////////////////////////////////

    public ContextPanel(EventContext context) {
        this(new FlowLayout(), true, context);
    }

    ////////////////////////////////////////////////////////////////////////////

   public ContextPanel(boolean isDoubleBuffered, EventContext context) {        
        this(new FlowLayout(), isDoubleBuffered, context);
    }

    ////////////////////////////////////////////////////////////////////////////

    public ContextPanel(LayoutManager layout, EventContext context) {
        this(layout, true, context);
    }

    ////////////////////////////////////////////////////////////////////////////

    public ContextPanel(LayoutManager layout, boolean isDoubleBuffered,
                        EventContext context) {
        super(layout, isDoubleBuffered);
        Assert.notNull(context);
        this.context = context;
    }

    ////////////////////////////////////////////////////////////////////////////

    public EventContext getContext() {
        return context;
    }
}
