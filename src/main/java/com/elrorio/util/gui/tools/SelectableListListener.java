/*
 * Lets the user toggle the SelectableElement entries of a JList. The constructor registers this
 * object as both mouse and key listener on the list. A left double-click on a row, or Enter or
 * Space on the list's selected row, calls onClick on that element and repaints. Subclasses can
 * veto a toggle by overriding changeAllowed, which here permits every change.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

/**
 * <p>MouseListener and KeyListener intended to be used by a JList containing
 * SelectableElement objects whereby double clicking or an enter or space bar
 * key event causes the element to be selected.</p>
 */
public class SelectableListListener extends MouseAdapter implements KeyListener {

    protected final JList list;

    /**
     * @param list  valid list
     */
    public SelectableListListener(JList list) {
        Assert.notNull(list);
        this.list = list;
        this.list.addMouseListener(this);
        this.list.addKeyListener(this);
    }

    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
            // locationToIndex gives -1 when no row maps to the point, as with an empty list.
            int index = list.locationToIndex(e.getPoint());
            if (index == -1) {
                return;
            }
            ListModel dlm = list.getModel();
            // Every model element must be a SelectableElement, otherwise this cast throws.
            SelectableElement element = (SelectableElement) dlm.getElementAt(index);
            if(changeAllowed(element)) {
                element.onClick();
                // Toggling changes the element's state without firing a model event, so repaint is
                // what makes the new check state visible.
                list.repaint();
            }
        }
    }

    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER ||
            e.getKeyCode() == KeyEvent.VK_SPACE) {
            // With several rows selected, getSelectedIndex returns the lowest index, so only that
            // element toggles.
            int index = list.getSelectedIndex();
            if (index == -1) {
                return;
            }
            ListModel dlm = list.getModel();
            SelectableElement element = (SelectableElement) dlm.getElementAt(index);
            if(changeAllowed(element)) {
                element.onClick();
                list.repaint();
            }
        }
    }

    protected boolean changeAllowed(SelectableElement selectableElement) {
        return true;
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

}
