/*
 * Panel with a CardLayout that shows one of a set of child panels at a time. setPanels replaces
 * the set: it removes the old children and adds each panel as a card named by its toString.
 * showPanel finds the card by that same name.
 */
package com.elrorio.util.gui.containers;

import java.awt.CardLayout;

import javax.swing.JPanel;

public class ContainerPanel extends JPanel {

    /**
     * Copy of the array last passed to setPanels. It is null until the constructor's first
     * setPanels call, and clear depends on that.
     */
    private JPanel[] panels;

    private final CardLayout layout = new CardLayout();

        ////////////////////////////////////////////////////////////////////////////

            public ContainerPanel() throws CloneNotSupportedException {
            this(new JPanel[0]);
        }

        ////////////////////////////////////////////////////////////////////////////

            public ContainerPanel(JPanel[] panels) throws CloneNotSupportedException {
            setLayout(layout);
            setPanels(panels);
        }

        ////////////////////////////////////////////////////////////////////////////

            public JPanel[] getPanels() {
            return panels;
        }

        ////////////////////////////////////////////////////////////////////////////

            public void setPanels(JPanel[] panels) throws CloneNotSupportedException {
            clear();
            // The argument must not be null. The array is copied, but the panels in it are the
            // same objects.
            this.panels = (JPanel[]) panels.clone();
            // each panel is registered in the card layout under its toString()
            for(int i = 0; i < panels.length; i++) {
                JPanel panel = panels[i];
                add(panel, panel.toString());
            }
        }

        ////////////////////////////////////////////////////////////////////////////

            public void showPanel(JPanel panel) {
            showPanel(panel.toString());
        }

        ////////////////////////////////////////////////////////////////////////////

            public void showPanel(String name) {          
            // CardLayout does nothing when no card has this name.
            layout.show(this, name);
        }

        ////////////////////////////////////////////////////////////////////////////

            private void clear() {
            // Skips the first call, made from the constructor, when no panels have been set yet.
            if(panels == null)
                return;
            for(int i = 0; i < panels.length; i++) {
                remove(panels[i]);
            }
        }
    }
