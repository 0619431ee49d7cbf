package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.StandardTreeCellRenderer;

import java.awt.Insets;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A specialized <code>JTree</code> which supports standard node manipulation. <code>Tree</code> 
 * objects are not assumed to be model aware.
 */
public class Tree extends JTree
{

    protected DefaultMutableTreeNode root;
    protected DefaultTreeModel model;
    protected StandardTreeCellRenderer renderer;
    private static final String[] messages;

    /**
     * Constructs a new tree holding only the root object.
     */
    public Tree(Object rootObject)
    {
        this.root = new DefaultMutableTreeNode(rootObject);
        this.model = new DefaultTreeModel(this.root);
        this.renderer = new StandardTreeCellRenderer();

        this.setModel(this.model);
        this.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        this.setShowsRootHandles(true);
        this.setSelectionRow(0);
        this.setCellRenderer(this.renderer);
    }

    /**
     * Returns the tree's insets.
     */
    public Insets getInsets()
    {
        return new Insets(0, 0, 0, 5);
    }

    /**
     * Selects the tree node nearest to the (x, y) coordinates.
     *
     * @param x the x coordinate.
     * @param y the y coordinate.
     */
    public void selectNode(int x, int y)
    {
        TreePath path = this.getClosestPathForLocation(x, y);
        this.setSelectionPath(path);
    }

    /**
     * Returns the tree's root object.
     *
     * @return the tree's root object.
     */
    public Object getRootObject()
    {
        return this.root.getUserObject();
    }

    /**
     * Sets the tree's root object to the object specified.
     *
     * @param object the new object to use for the root.
     */
    public void setRootObject(Object object)
    {
        this.root.setUserObject(object);
        this.repaint();
    }

    /**
     * Returns an array containing object's child objects.
     *
     * @param object the user object.
     *
     * @return an array containing object's child objects.
     */
    public Object[] getObjects(Object object)
    {
        DefaultMutableTreeNode node = this.findNode(object, this.root);

        if (node == null)
        {
            return new Object[0];
        }

        Object[] children = new Object[node.getChildCount()];

        for (int i = 0; i < node.getChildCount(); i++)
        {
            children[i] = ((DefaultMutableTreeNode) node.getChildAt(i)).getUserObject();
        }

        return children;
    }

    /**
     * Returns the user object for the tree's current selection.
     *
     * @return the user object for the tree's current selection.
     */
    public Object getSelectedObject()
    {
        TreePath path = this.getSelectionPath();

        if (path == null)
        {
            return null;
        }

        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        return node.getUserObject();
    }

    /**
     * Adds a new user object to the tree, under parent.
     *
     * @param parentObject the parent object.
     * @param childObject the child object.
     */
    public void addObject(Object parentObject, Object childObject)
    {
        Assert.notNull(childObject);
        DefaultMutableTreeNode parent = (parentObject != null) ? this.findNode(parentObject, this.root) : this.root;
        Assert.isTrue(parent != null, messages[0]);
        Assert.isTrue(this.findNode(childObject, parent) == null, messages[1]);

        DefaultMutableTreeNode node = new DefaultMutableTreeNode(childObject);
        this.model.insertNodeInto(node, parent, parent.getChildCount());
        this.scrollPathToVisible(new TreePath(node.getPath()));
     
        this.repaint();
    }

    /**
     * Removes object and all of its children from the tree.
     *
     * @param object the user object for the tree node to remove.
     */
    public void removeObject(Object object)
    {
        Assert.notNull(object);
        // Selects the root row before removing nodes.
            
        this.setSelectionRow(0);
        DefaultMutableTreeNode node = this.findNode(object, this.root);

        if (node != null)
        {
            this.removeNode(node);
        }

        this.repaint();
    }

    /**
     * Removes all objects from the tree.
     */
    public void clearObjects()
    {
        // Selects the root row before removing nodes.

        this.setSelectionRow(0);

        while (this.root.getChildCount() > 0)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.root.getChildAt(0);
            this.removeNode(node);
        }
    }

    /**
     * Removes the tree node specified.
     *
     * @param node the node to remove.
     */
    protected void removeNode(DefaultMutableTreeNode node)
    {
        // Deep remove child nodes first.

        for (int i = 0; i < node.getChildCount(); i++)
        {
            this.removeNode((DefaultMutableTreeNode) node.getChildAt(i));
        }

        this.model.removeNodeFromParent(node);
    }

    /**
     * Returns the tree node matching object.
     *
     * @param object the user object for the node to be found.
     * @param node the parent node to search from.
     *
     * @return the tree node matching object, or <code>null</code> if no match is found.
     */
    protected DefaultMutableTreeNode findNode(Object object, DefaultMutableTreeNode node)
    {
        if (object.equals(node.getUserObject()))
        {
            return node;
        }

        DefaultMutableTreeNode result;

        for (int i = 0; i < node.getChildCount(); i++)
        {
            result = this.findNode(object, (DefaultMutableTreeNode) node.getChildAt(i));
            if (result != null)
            {
                return result;
            }
        }

        return null;
    }

    /**
     * Converts an encoded string to its characters, masking a single character.
     */
    private static char[] toMaskedChars(String s)
    {
        char[] chars = s.toCharArray();

        if (chars.length == 1)
        {
            chars[0] ^= 0x3d;
        }

        return chars;
    }

    /**
     * Decodes the characters with a repeating five-value XOR key.
     */
    private static String unmask(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;

            switch (i % 5)
            {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 61;
                    break;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }

    static
    {
        String[] strings = new String[2];
        String string = "";
        strings[0] = unmask(toMaskedChars(string));
        String string2 = "";
        strings[1] = unmask(toMaskedChars(string2));
        messages = strings;
    }

}
