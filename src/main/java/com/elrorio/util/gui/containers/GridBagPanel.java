/*
 * Lays out form-like rows of components in a GridBagLayout, one row per addLine call. A row
 * counter places each line, and getConstraints builds each cell's constraints from that row, the
 * column index and the panel's anchor, fill and weight settings. An invisible filler in row 99
 * absorbs spare height so that the lines stay at the top. The settings are read when a line is
 * added, so changing them affects only later lines.
 */
package com.elrorio.util.gui.containers;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class GridBagPanel extends JPanel {

    /**
     * Grid row for the next addLine; each form of addLine raises it by one.
     */
    private int row = 0;

    private boolean useFill = true;

    private boolean useWeight = true;

    private int anchor = GridBagConstraints.WEST;

    ////////////////////////////////////////////////////////////////////////////

    public GridBagPanel() {
        setLayout(new GridBagLayout());
        addVerticalFill();
    }

    ////////////////////////////////////////////////////////////////////////////

    // an empty label in a far row takes up the remaining vertical space
    private void addVerticalFill() {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        // Row 99 lies below every row that addLine uses while fewer than 99 lines have been added;
        // later lines would share or pass the filler's row.
        constraints.gridy = 99;
        int top = 12;
        constraints.insets = new Insets(top, 0, 0, 0);
        double weightY = 1;
        // A weight of 1 in y gives all extra height to this row, because the line cells keep the
        // default weighty of 0.
        constraints.weighty = weightY;
        constraints.fill = GridBagConstraints.VERTICAL;
        JLabel label = new JLabel();
        add(label, constraints);
    }

    ////////////////////////////////////////////////////////////////////////////

    public void setUseFill(boolean useFill) {
        this.useFill = useFill;
    }

    ////////////////////////////////////////////////////////////////////////////

    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    ////////////////////////////////////////////////////////////////////////////

    public int getAnchor() {
        return anchor;
    }

    ////////////////////////////////////////////////////////////////////////////

    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    ////////////////////////////////////////////////////////////////////////////

    public void addLine(JComponent component) {
        addLine(new JComponent[] {component});
    }

    ////////////////////////////////////////////////////////////////////////////

    public void addLine(JComponent component1, JComponent component2) {
        addLine(new JComponent[] {component1, component2});
    }

    ////////////////////////////////////////////////////////////////////////////

    public void addLine(JComponent component1, JComponent component2,
    	int gridwidth) {
        GridBagConstraints constraints;
        constraints = getConstraints(0, component1);
        add(component1, constraints);
        constraints = getConstraints(1, component2);
        // The second component spans gridwidth columns; for example, 2 lets it cover columns 1 and
        // 2 of the rows above.
        constraints.gridwidth = gridwidth;
        add(component2, constraints);
        row++;
    }

    ////////////////////////////////////////////////////////////////////////////

    public void addLine(JComponent component1, JComponent component2, JComponent component3) {
        addLine(new JComponent[] {component1, component2, component3});
    }

    ////////////////////////////////////////////////////////////////////////////

    public void addLine(JComponent component1, JComponent component2, JComponent component3, JComponent component4) {
        addLine(new JComponent[] {component1, component2, component3, component4});
    }

    ////////////////////////////////////////////////////////////////////////////

    public void addLine(JComponent[] components) {
        // Column i of this row gets component i, so the array order is the left-to-right order.
        for(int i = 0; i < components.length; i++) {
            JComponent component = components[i];
            GridBagConstraints constraints = getConstraints(i, component);
            add(component, constraints);
        }
        row++;

    }

    ////////////////////////////////////////////////////////////////////////////

    private GridBagConstraints getConstraints(int x, JComponent component) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = x;
        constraints.gridy = row;
        constraints.insets = createInsets(x);
        constraints.weightx = getWeightX(x);
        constraints.anchor = anchor;
        constraints.fill = getFill(component);
        return constraints;
    }

    ////////////////////////////////////////////////////////////////////////////

    protected Insets createInsets(int x) {
        // Every row but the first gets 12 pixels of space above, and every column but the first
        // gets 12 to its left. For row 2, column 1 this yields Insets(12, 12, 0, 0); for row 0,
        // column 0 it yields no space.
        int top = (row > 0 ? 12 : 0);
        int left = (x > 0 ? 12 : 0);
        return new Insets(top, left, 0, 0);
    }

    ////////////////////////////////////////////////////////////////////////////

    protected double getWeightX(int x) {
        // Only column 1 takes extra width. With useWeight off every weight is 0, so GridBagLayout
        // leaves the spare width around the grid instead.
        return (useWeight && x == 1) ? 1 : 0;
    }

    ////////////////////////////////////////////////////////////////////////////

    protected int getFill(JComponent component) {
        // 0 is GridBagConstraints.NONE. Only text fields, text areas and scroll panes stretch,
        // only horizontally, and only while useFill is on.
        int fill = 0;
        if(useFill) {
            if(component instanceof JTextField || component instanceof JTextArea ||
               component instanceof JScrollPane)
                fill = GridBagConstraints.HORIZONTAL;
        }
        return fill;
    }
}
