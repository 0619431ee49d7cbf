package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.Selectable;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * This is a tree based navigation panel.
 */
public class TreeNavigationPane extends JSplitPane
{

    /**
     * The minimum panel size.
     */
    private static final Dimension MINIMUM_SIZE = new Dimension(0, 0);
    /**
     * The preferred divider location.
     */
    private static final int DIVIDER_LOCATION = 130;
    /**
     * The tree.
     */
    protected Tree tree;
    /**
     * The contained panel.
     */
    protected JPanel container;

    /**
     * Constructs a new <code>TreeNavigationPane</code> instance.
     *
     * @param root the root component.
     */
    public TreeNavigationPane(JComponent root)
    {
        super(JSplitPane.HORIZONTAL_SPLIT);

        this.tree = new Tree(root);
        JScrollPane scroller = new JScrollPane(this.tree);
        scroller.setMinimumSize(MINIMUM_SIZE);

        this.container = new JPanel(new CardLayout());
        this.container.add(root, root.toString());
        this.container.setMinimumSize(MINIMUM_SIZE);

        // Create selection and mouse listener to allow tree manipulation
        TreeSelector listener = new TreeSelector(this);

        // Associate the listeners with the tree

        this.tree.addTreeSelectionListener(listener);
        this.tree.addMouseListener(listener);

        this.setDividerSize(5);
        this.setDividerLocation(DIVIDER_LOCATION);
        this.setOneTouchExpandable(true);
        this.setContinuousLayout(true);

        // Set up the master panel
        this.setLeftComponent(scroller);
        this.setRightComponent(this.container);
    }

    /**
     * Returns a reference to the contained tree.
     *
     * @return a reference to the contained tree.
     */
    public Tree getTree()
    {
        return this.tree;
    }

    /**
     * Returns a reference to the content container.
     *
     * @return a reference to the content container.
     */
    public JPanel getContainer()
    {
        return this.container;
    }

    /**
     * Returns the root component.
     *
     * @return The root component.
     */
    public JComponent getRootComponent()
    {
        return (JComponent) this.tree.getRootObject();
    }

    /**
     * Adds a component to the tree and content pane.
     *
     * @param parent the parent component.
     * @param component the component to add.
     */
    public void addComponent(JComponent parent, JComponent component)
    {
        Assert.notNull(component);
        this.tree.addObject(parent, component);

        String id = (component instanceof Identifiable)
                    ? ((Identifiable) component).getId()
                    : component.toString();

        this.container.add(component, id);
    }

    /**
     * Removes a component from the tree and content pane.
     *
     * @param component the component to remove.
     */
    public void removeComponent(JComponent component)
    {
        if (component == null)
        {   
            return;
        }

        this.tree.removeObject(component);
        this.container.remove(component);
    }

    /**
     * Returns the currently selected component from the tree.
     *
     * @return the currently selected component from the tree.
     */
    public JComponent getSelectedComponent()
    {
        return (JComponent) this.tree.getSelectedObject();
    }

    /**
     * Shows the component currently selected in the tree.
     */
    public void showSelectedComponent()
    {
        JComponent component = this.getSelectedComponent();

        if ((component != null) && this.isSelectionAllowed(component))
        {
            CardLayout layout = (CardLayout) this.container.getLayout();

            String id = (component instanceof Identifiable)
                        ? ((Identifiable) component).getId()
                        : component.toString();

            layout.show(this.container, id);
        }
        else
        {
            TreePath path = this.tree.getPathForRow(0);
            this.tree.setSelectionPath(path);
        }
    }

    /**
     * Shows a popup menu at the current selection point.
     *
     * @param x the x coordinate.
     * @param y the y coordinate.
     */
    public void showPopupMenu(int x, int y)
    {
        this.tree.selectNode(x, y);
        JComponent component = this.getSelectedComponent();

        if ((component != null) && isSelectionAllowed(component) && (component instanceof PopupMenuOwner))
        {
            ((PopupMenuOwner) component).showMenu(this.tree, x, y);
        }
    }

    /**
     * Returns <code>true</code> if component selection is allowed.
     *
     * @param component the component to selection.
     *
     * @return <code>true</code> if component selection is allowed.
     */
    protected boolean isSelectionAllowed(JComponent component)
    {
        return !(component instanceof Selectable) || ((Selectable) component).canSelect();
    }

    /**
     * A <code>TreeSelector</code> object listens to tree selection changes and updates
     * the associated component view, accordingly.
     */
    public static class TreeSelector extends MouseInputAdapter implements TreeSelectionListener
    {

        private final TreeNavigationPane pane;

        /**
         * Constructs a new <code>TreeSelector</code> instance.
         *
         * @param pane the panel to attach me to.
         */
        public TreeSelector(TreeNavigationPane pane)
        {
            Assert.notNull(pane);
            this.pane = pane;
        }

        /**
         * {@inheritDoc}
         */
        public void valueChanged(TreeSelectionEvent event)
        {
            this.pane.showSelectedComponent();
        }

        /**
         * {@inheritDoc}
         */
        public void mouseClicked(MouseEvent event)
        {
            if (SwingUtilities.isRightMouseButton(event))
            {
                this.pane.showPopupMenu(event.getX(), event.getY());
            }
        }

    }

}
