/*
 * Shows status text in a panel that subscribes to StatusEvent through an event context when built
 * and unsubscribes in destroy. Each status is passed to the Swing event thread to update one
 * label, and painting adds thin horizontal bands along the top and bottom edges.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.EventContext;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A generic container used for displaying status information.
 */
public class StatusLinePanel extends JPanel implements Destroyable, StatusEvent$Handler
{

    /**
     * Kept so destroy can unbind the same handler it bound.
     */
    private final EventContext context;
    private final JLabel statusLabel;

    /**
     * Constructs a new <code>StatusLinePanel</code> instance.
     *
     * @param context the current application event context.
     */
    public StatusLinePanel(EventContext context, LayoutManager layoutManager)
    {
        super(layoutManager);
        Assert.notNull(context);
        this.context = context;
        // Only the 23-pixel height matters here, because a newly built component reports a width
        // of zero.
        setPreferredSize(new Dimension(getWidth(), 23));
        this.statusLabel = new JLabel();
        
        // Binding starts delivering StatusEvent to handle, and destroy must be called to undo it.
        this.context.bind(StatusEvent.class, this);

        this.compose();
    }

    /**
     * {@inheritDoc}
     */
    public void handle(final StatusEvent event)
    {
        final String status = event.getStatus();
        // The label is changed only on the event dispatch thread, since handle is not assumed to
        // run there.
        SwingUtilities.invokeLater(
                new Runnable()
                {
                    public void run()
                    {
                        statusLabel.setText(status);
                    }
                });
    }

    /**
     * Paints the status line panel.
     *
     * @param g the graphics context in which to paint.
     */
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        int y = 0;

        g.setColor(new Color(156, 154, 140));
        // The post-increment draws on the current row and then moves down one, so the four top
        // lines fill rows 0 to 3.
        g.drawLine(0, y, getWidth(), y++);

        g.setColor(new Color(196, 194, 183));
        g.drawLine(0, y, getWidth(), y++);

        g.setColor(new Color(218, 215, 201));
        g.drawLine(0, y, getWidth(), y++);

        g.setColor(new Color(233, 231, 217));
        g.drawLine(0, y, getWidth(), y);

        // For a height of 23, the three bottom lines fall on rows 20, 21 and 22.
        y = getHeight() - 3;

        g.setColor(new Color(233, 232, 218));
        g.drawLine(0, y, getWidth(), y++);

        g.setColor(new Color(233, 231, 216));
        g.drawLine(0, y, getWidth(), y++);

        g.setColor(new Color(221, 221, 220));
        g.drawLine(0, y, getWidth(), y);
    }

    /**
     * Unbinds the panel from the event context.
     */
    public void destroy()
    {
        this.context.unbind(StatusEvent.class, this);
    }

    /**
     * Composes the panel's components.
     */
    private void compose()
    {
        this.add(this.statusLabel);
    }

}
