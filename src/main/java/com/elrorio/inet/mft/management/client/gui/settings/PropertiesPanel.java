/*
 * Shows a copy of a Properties object in a two-column JTable inside a scroll pane and returns the
 * edited set through getProperties. The constructor clones the input, fills the model, configures
 * the table and then lays it out, so the table is set up before it goes into its scroll pane.
 * Three decoded labels supply the tab title key, a table client property key and the layout
 * constraint.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.client.gui.PropertiesTableModel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Properties;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

final class PropertiesPanel extends ContextPanel {

    private final PropertiesTableModel model;
    private final JTable table;

    /**
     * This is the preferred height in pixels of the scrolled table area. Its width follows the
     * table's own preferred width.
     */
    private static final int viewportHeight = 250;
    private static final String[] labels = {
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars(""))
    };

    public PropertiesPanel(EventContext context, Properties properties) {
        super(context);
        model = new PropertiesTableModel(this.context);
        // Hashtable.clone makes a shallow copy, so table edits don't reach the caller's Properties
        // object. A null argument fails here with NullPointerException.
        model.setProperties((Properties) properties.clone());
        table = new JTable(model);
        configureTable();
        layoutComponents();
    }

    public Properties getProperties() {
        return model.getProperties();
    }

    public String toString() {
        return new StringResource(context, labels[0]).toString();
    }

    private void configureTable() {
        table.putClientProperty(labels[1], Boolean.TRUE);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        // The model must have at least two columns, or getColumn(1) throws. Preferred widths of 5
        // and 15 give the first and second columns a rough 1 to 3 share of the width when the
        // table is resized to fit.
        table.getColumnModel().getColumn(0).setMinWidth(5);
        table.getColumnModel().getColumn(0).setPreferredWidth(5);
        table.getColumnModel().getColumn(1).setMinWidth(5);
        table.getColumnModel().getColumn(1).setPreferredWidth(15);
        table.setPreferredScrollableViewportSize(
                new Dimension(table.getPreferredSize().width, viewportHeight));
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        add(new JScrollPane(table), labels[2]);
        setBorder(UITools.createRecommendedBorder());
    }

    // Prepares an encoded string for decrypt.
    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char) 57;
        }
        return chars;
    }

    // XOR-decodes the encoded resource strings.
    private static String decrypt(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c ^= (char) 104;
                    break;

                case 1:
                    c ^= (char) 58;
                    break;

                case 2:
                    c ^= (char) 93;
                    break;

                case 3:
                    c ^= (char) 103;
                    break;

                default:
                    c ^= (char) 57;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }
}
