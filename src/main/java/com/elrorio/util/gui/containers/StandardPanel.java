/*
 * Lays out form rows on a GridBagLayout, one row per add method. Each add call places its
 * components in consecutive columns at the current rowIndex, then increments rowIndex and returns
 * this so calls can be chained. The private constraint builders all read rowIndex, so they must be
 * called before that increment. The top inset is 0 on the first row and 12 on later rows. Fields
 * sit 10 px to the right of the previous column. Several rows end with an empty JLabel that has
 * horizontal weight, which absorbs spare width so the real components stay packed to the left.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.gui.tools.UITools;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

/**
 * Specialized version of a standard Java panel.
 * This panel simplifies the placement of "standard" UI components on the panel.
 * The panel is based on the GridBagLayout and allows the layout of components
 * such as JLabels, JSpinners, JButtons, etc. with a consistent set of insets
 * between the rows and columns.
 */
public class StandardPanel extends JPanel {
    /**
     * Holds the grid row that the next add call fills. It also decides the top inset, which is 0
     * only while this value is 0.
     */
    protected int rowIndex;
    public static int loopFlag;

    public StandardPanel() {
        setLayout(new GridBagLayout());
    }

    public int getRowIndex() {
        return rowIndex;
    }

    /**
     * Returns this so the border choice can be chained with add calls.
     */
    public StandardPanel useEmptyBorder() {
        setBorder(UITools.createRecommendedBorder());
        return this;
    }

    public StandardPanel useEtchedBorder() {
        setBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createEtchedBorder(),
                        UITools.createRecommendedBorder()
                )
        );
        return this;
    }

    public StandardPanel addLabel(JLabel label) {
        add(label, getLabelConstraints(0, false));
        // An empty label with weight 1 in column 1 takes the spare width, so the label keeps its
        // preferred size on the left.
        add(new JLabel(), getLabelConstraints(1, true));
        rowIndex++;
        return this;
    }

    public StandardPanel addLabel(JLabel label, JButton button) {
        add(label, getLabelConstraints(0, false));
        // A button gets the field insets, a 10 px left gap, and keeps its preferred size.
        add(button, getButtonConstraints(1, getFieldInsets()));
        add(new JLabel(), getLabelConstraints(2, true));
        rowIndex++;
        return this;
    }

    public StandardPanel addImagePanel(JLabel label, JPanel imagePanel, JButton button) {
        add(label, getLabelConstraints(0, false));
        // The image panel uses label constraints in column 1, so it gets a 10 px left inset and no
        // fill.
        add(imagePanel, getLabelConstraints(1, false));
        add(button, getButtonConstraints(2, getFieldInsets()));
        add(new JLabel(), getLabelConstraints(3, true));
        rowIndex++;
        return this;
    }

    public StandardPanel addTextField(JLabel label, JTextField field) {
        add(label, getLabelConstraints(0, false));
        // With stretch true the field fills horizontally with weight 1, taking the rest of the
        // row.
        add(field, getTextFieldConstraints(1, true));
        rowIndex++;
        return this;
    }

    public StandardPanel addTextField(JLabel label, JTextField field, int width) {
        add(label, getLabelConstraints(0, false));
        // The field spans width columns and always has weight 1.
        add(field, getTextFieldConstraints(1, width));
        rowIndex++;
        return this;
    }

    public StandardPanel addTextField(JLabel label, JTextField field, JButton button) {
        add(label, getLabelConstraints(0, false));
        add(field, getTextFieldConstraints(1, true));
        add(button, getButtonConstraints(2, getFieldInsets()));
        rowIndex++;
        return this;
    }

    public StandardPanel addComponent(JLabel label, JComponent component) {
        add(label, getLabelConstraints(0, false));
        // Lays out any component like a stretching text field.
        add(component, getTextFieldConstraints(1, true));
        rowIndex++;
        return this;
    }

    public StandardPanel addRadioButton(JRadioButton radioButton) {
        // Uses label constraints with stretch, so the radio button fills column 0 horizontally
        // with weight 1.
        add(radioButton, getLabelConstraints(0, true));
        rowIndex++;
        return this;
    }

    public StandardPanel addSpinner(JLabel label, JSpinner spinner) {
        add(label, getLabelConstraints(0, false));
        // With fill NONE, the spinner keeps its preferred width.
        add(spinner, getSpinnerConstraints(1, false));
        rowIndex++;
        return this;
    }

    public StandardPanel addSpinner(JLabel label, JSpinner spinner, int width) {
        add(label, getLabelConstraints(0, false));
        // setGridWidth on the returned GBC makes the spinner span width columns.
        add(spinner, getSpinnerConstraints(1, false).setGridWidth(width));
        rowIndex++;
        return this;
    }

    public StandardPanel addSpinner(JLabel label1, JSpinner spinner, JLabel label2, JButton button) {
        add(label1, getLabelConstraints(0, false));
        add(spinner, getSpinnerConstraints(1, false));
        add(label2, getLabelConstraints(2, false));
        add(button, getButtonConstraints(3, getFieldInsets()));
        // The filler in column 4 takes the spare width after the button.
        add(new JLabel(), getLabelConstraints(4, true));
        rowIndex++;
        return this;
    }

    public StandardPanel addSpinner(JLabel label1, JSpinner spinner1, JLabel label2, JSpinner spinner2) {
        add(label1, getLabelConstraints(0, false));
        add(spinner1, getSpinnerConstraints(1, false));
        add(label2, getLabelConstraints(2, false));
        add(spinner2, getSpinnerConstraints(3, false));
        // The filler in column 4 keeps both spinners at their preferred size.
        add(new JLabel(), getLabelConstraints(4, true));
        rowIndex++;
        return this;
    }

    public StandardPanel addTextArea(JLabel label, JTextArea area) {
        // Anchors the label NORTHWEST so it lines up with the top of the taller scroll pane
        // instead of its middle.
        add(
                label,
                new GBC()
                        .setGridX(0)
                        .setGridY(rowIndex)
                        .setAnchor(GridBagConstraints.NORTHWEST)
                        .setInsets(getLabelInsets(0))
                        .setFill(GridBagConstraints.NONE)
        );
        // Wraps the area with both scroll bars always shown, and stretches the scroll pane across
        // column 1.
        add(
                new JScrollPane(area, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS),
                getTextFieldConstraints(1, true)
        );
        rowIndex++;
        return this;
    }

    public StandardPanel addTextArea(JLabel label, JTextArea area, int width) {
        add(
                label,
                new GBC()
                        .setGridX(0)
                        .setGridY(rowIndex)
                        .setAnchor(GridBagConstraints.NORTHWEST)
                        .setInsets(getLabelInsets(0))
                        .setFill(GridBagConstraints.NONE)
        );
        add(
                new JScrollPane(area, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS),
                getTextFieldConstraints(1, width)
        );
        rowIndex++;
        return this;
    }

    public StandardPanel addList(JLabel label, JList list) {
        add(
                label,
                new GBC()
                        .setGridX(0)
                        .setGridY(rowIndex)
                        .setAnchor(GridBagConstraints.NORTHWEST)
                        .setInsets(getLabelInsets(0))
                        .setFill(GridBagConstraints.NONE)
        );
        // Lays out the list like addTextArea: it sits in an always-scrolling pane and the label is
        // anchored to the top left.
        add(
                new JScrollPane(list, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS),
                getTextFieldConstraints(1, true)
        );
        rowIndex++;
        return this;
    }

    public StandardPanel addList(JLabel label, JList list, int width) {
        add(
                label,
                new GBC()
                        .setGridX(0)
                        .setGridY(rowIndex)
                        .setAnchor(GridBagConstraints.NORTHWEST)
                        .setInsets(getLabelInsets(0))
                        .setFill(GridBagConstraints.NONE)
        );
        add(
                new JScrollPane(list,
                        ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS),
                getTextFieldConstraints(1, width)
        );
        rowIndex++;
        return this;
    }

    public StandardPanel addComboBox(JLabel label, JComboBox comboBox) {
        add(label, getLabelConstraints(0, false));
        // With weight 1 but fill NONE, the combo box keeps its preferred width while its cell
        // takes the spare space.
        add(comboBox, getComboBoxConstraints(1, true));
        rowIndex++;
        return this;
    }

    public StandardPanel addComboBox(JLabel label, JComboBox comboBox, JButton button) {
        add(label, getLabelConstraints(0, false));
        // Without weight the combo box cell stays narrow, and the filler in column 3 takes the
        // rest of the row.
        add(comboBox, getComboBoxConstraints(1, false));
        add(button, getButtonConstraints(2, getFieldInsets()));
        add(new JLabel(), getLabelConstraints(3, true));
        rowIndex++;
        return this;
    }

    public StandardPanel addComboBox(JLabel label, JComboBox comboBox, JButton button1, JButton button2) {
        add(label, getLabelConstraints(0, false));
        add(comboBox, getComboBoxConstraints(1, false));
        add(button1, getButtonConstraints(2, getFieldInsets()));
        add(button2, getButtonConstraints(3, getFieldInsets()));
        add(new JLabel(), getLabelConstraints(4, true));
        rowIndex++;
        return this;
    }

    public StandardPanel addCheckBox(JCheckBox checkBox) {
        // Delegates with stretch true, so the checkbox spans two columns.
        return addCheckBox(checkBox, true);
    }

    public StandardPanel addCheckBox(JCheckBox checkBox1, JCheckBox checkBox2) {
        // Both checkboxes get weight 1, so they share the extra width equally.
        add(checkBox1, getCheckBoxConstraints(0, false));
        add(checkBox2, getCheckBoxConstraints(1, false));
        rowIndex++;
        return this;
    }

    public StandardPanel addCheckBox(JCheckBox checkBox, boolean stretch) {
        add(checkBox, getCheckBoxConstraints(0, stretch));
        rowIndex++;
        return this;
    }

    public StandardPanel addCheckBox(JCheckBox checkBox, JTextField field) {
        add(checkBox, getCheckBoxConstraints(0, false));
        // Only the text field stretches with weight 1, although the checkbox constraints always
        // carry weight 1 as well.
        add(field, getTextFieldConstraints(1, true));
        rowIndex++;
        return this;
    }

    public StandardPanel addCheckBox(JCheckBox checkBox, JSpinner spinner, boolean stretch) {
        add(checkBox, getCheckBoxConstraints(0, false));
        add(spinner, getSpinnerConstraints(1, stretch));
        rowIndex++;
        return this;
    }

    public StandardPanel addCheckBox(JCheckBox checkBox, JSpinner spinner) {
        // Passes stretch false, so the spinner keeps its preferred width.
        return addCheckBox(checkBox, spinner, false);
    }

    public StandardPanel addCheckBox(JCheckBox checkBox, JTextField field, JLabel label, JSpinner spinner) {
        add(checkBox, getCheckBoxConstraints(0, false));
        add(field, getTextFieldConstraints(1, false));
        add(label, getLabelConstraints(2, false));
        add(spinner, getSpinnerConstraints(3, false));
        rowIndex++;
        return this;
    }

    public StandardPanel addCheckBox(JCheckBox checkBox, JSpinner spinner1, JLabel label1, JSpinner spinner2, JLabel label2) {
        add(checkBox, getCheckBoxConstraints(0, false));
        // Both spinners fill horizontally, and the trailing label has weight 1 to absorb the
        // remaining width.
        add(spinner1, getSpinnerConstraints(1, true));
        add(label1, getLabelConstraints(2, false));
        add(spinner2, getSpinnerConstraints(3, true));
        add(label2, getLabelConstraints(4, true));
        rowIndex++;
        return this;
    }

    public StandardPanel addCheckBox(JCheckBox checkBox, JTextField field, JButton button) {
        add(checkBox, getCheckBoxConstraints(0, false));
        add(field, getTextFieldConstraints(1, false));
        add(button, getButtonConstraints(2, getFieldInsets()));
        rowIndex++;
        return this;
    }

    public StandardPanel addComboBox(JCheckBox checkBox, JComboBox comboBox) {
        add(checkBox, getCheckBoxConstraints(0, false));
        add(comboBox, getComboBoxConstraints(1, true));
        rowIndex++;
        return this;
    }

    public StandardPanel addButtons(JButton[] buttons) {
        // Uses a top inset of 5, or 0 on the first row, and a 5 px left gap. Button i goes to
        // column i, and an empty array still advances rowIndex.
        final Insets insets = new Insets(rowIndex == 0 ? 0 : 5, 5, 0, 0);
        for (int i = 0; i < buttons.length; i++)
            add(buttons[i], getButtonConstraints(i, insets));
        rowIndex++;
        return this;
    }

    public StandardPanel addComponent(JComponent component, GridBagConstraints constraints) {
        // The caller's constraints are used as given, but rowIndex still advances, so later rows
        // move down.
        add(component, constraints);
        rowIndex++;
        return this;
    }

    public StandardPanel finish() {
        // The filler at grid row 99 sits below every row with a smaller index. Its vertical weight
        // of 1 takes the extra height, which keeps the rows at the top.
        add(
                new JLabel(),
                new GBC()
                        .setGridX(0)
                        .setGridY(99)
                        .setInsets(12, 0, 0, 0)
                        .setWeightY(1.0)
                        .setFill(GridBagConstraints.VERTICAL)
        );
        return this;
    }

    /**
     * Column 0 gets a left inset of 0 and other columns get 10. Stretch turns on horizontal fill
     * and weight 1.
     */
    private GBC getLabelConstraints(int x, boolean stretch) {
        return new GBC()
                .setGridX(x)
                .setGridY(rowIndex)
                .setAnchor(GridBagConstraints.WEST)
                .setInsets(getLabelInsets(x))
                .setFill(stretch ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE)
                .setWeightX(stretch ? 1.0 : 0.0);
    }

    /**
     * Always fills horizontally; stretch only decides whether the cell gets spare width.
     */
    private GBC getTextFieldConstraints(int x, boolean stretch) {
        return new GBC()
                .setGridX(x)
                .setGridY(rowIndex)
                .setAnchor(GridBagConstraints.WEST)
                .setInsets(getFieldInsets())
                .setFill(GridBagConstraints.HORIZONTAL)
                .setWeightX(stretch ? 1.0 : 0.0);
    }

    private GBC getTextFieldConstraints(int x, int width) {
        return new GBC()
                .setGridX(x)
                .setGridY(rowIndex)
                .setGridWidth(width)
                .setAnchor(GridBagConstraints.WEST)
                .setInsets(getFieldInsets())
                .setFill(GridBagConstraints.HORIZONTAL)
                .setWeightX(1.0);
    }

    /**
     * Sets no horizontal weight here. Stretch only decides whether the spinner fills its cell.
     */
    private GBC getSpinnerConstraints(int x, boolean stretch) {
        return new GBC()
                .setGridX(x)
                .setGridY(rowIndex)
                .setAnchor(GridBagConstraints.WEST)
                .setInsets(getFieldInsets())
                .setFill(stretch ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE);
    }

    private GBC getButtonConstraints(int x, Insets insets) {
        return new GBC()
                .setGridX(x)
                .setGridY(rowIndex)
                .setAnchor(GridBagConstraints.WEST)
                .setInsets(insets)
                .setFill(GridBagConstraints.NONE);
    }

    /**
     * The combo box never fills its cell; weight only widens the cell around it.
     */
    private GBC getComboBoxConstraints(int x, boolean stretch) {
        return new GBC()
                .setGridX(x)
                .setGridY(rowIndex)
                .setAnchor(GridBagConstraints.WEST)
                .setInsets(getFieldInsets())
                .setFill(GridBagConstraints.NONE)
                .setWeightX(stretch ? 1.0 : 0.0);
    }

    /**
     * Stretch makes the checkbox span two columns. Fill and weight 1 are set in every case.
     */
    private GBC getCheckBoxConstraints(int x, boolean stretch) {
        return new GBC()
                .setGridX(x)
                .setGridY(rowIndex)
                .setGridWidth(stretch ? 2 : 1)
                .setAnchor(GridBagConstraints.WEST)
                .setInsets(getCheckBoxInsets(x))
                .setFill(GridBagConstraints.HORIZONTAL)
                .setWeightX(1.0);
    }

    private Insets getLabelInsets(int x) {
        return new Insets(getTopInset(), x == 0 ? 0 : 10, 0, 0);
    }

    private Insets getCheckBoxInsets(int x) {
        // Column 0 gets -5, which shifts the checkbox 5 px left of the column edge; other columns
        // get 5.
        return new Insets(getTopInset(), x == 0 ? -5 : 5, 0, 0);
    }

    private Insets getFieldInsets() {
        return new Insets(getTopInset(), 10, 0, 0);
    }

    private int getTopInset() {
        // Row 0 gets 0 and any later row, such as row 3, gets 12.
        return rowIndex == 0 ? 0 : 12;
    }
}
