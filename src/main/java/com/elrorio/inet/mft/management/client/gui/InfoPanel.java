/*
 * Builds a read-only information panel. Texts for the header, subheader, license and network
 * labels are looked up through StringResource, using keys from the strings table. MigLayout places
 * them beside an icon and above two disabled tables, one backed by LicenseTableModel and one by
 * NetworkInterfaceTableModel. The static strings, the icon and its lazily loaded resourceClass are
 * created during class initialization in declaration order, so the strings exist before any
 * constructor runs. The constructor also increments Event.flowCounter whenever
 * LicenseTableModel.updateCount is nonzero.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.HeaderLabel;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.resources.StringResource;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

final class InfoPanel extends ContextPanel {

    public InfoPanel(EventContext context) {
        super(context);
        // The label fields are declared at the end of the class, but they are initialized right
        // after super returns, so they exist when their texts are set here.
        populateLabels();
        layoutComponents();
        if (LicenseTableModel.updateCount != 0) {
            Event.flowCounter++;
        }
    }

    private void populateLabels() {
        headerLabel.setText(new StringResource(context, strings[0]).toString());
        subHeaderLabel.setText(new StringResource(context, strings[2]).toString());
        infoLabel.setText(new StringResource(context, strings[1]).toString());
        licenseLabel.setText(new StringResource(context, strings[4]).toString());
        networkLabel.setText(new StringResource(context, strings[3]).toString());
    }

    private void layoutComponents() {
        // Cells below are addressed as column, row, column span and row span. The icon spans two
        // rows beside the header and subheader, and every later row spans three columns.
        setLayout(new MigLayout(new LC(), new AC().gap(strings[5]), new AC().gap(strings[5])));
        add(new JLabel(icon), new CC().cell(0, 0, 1, 2));
        add(headerLabel, new CC().cell(1, 0));
        add(subHeaderLabel, new CC().cell(1, 1));
        add(licenseLabel, new CC().cell(0, 2, 3, 1));
        add(createDetailsTable(), new CC().cell(0, 3, 3, 1).growX());
        add(networkLabel, new CC().cell(0, 4, 3, 1));
        add(createCertificateTable(), new CC().cell(0, 5, 3, 1).growX());
    }

    private JComponent createDetailsTable() {
        // The model must supply at least two columns, because column 1 gets a tooltip renderer and
        // getColumn throws for a missing index.
        JTable table = new JTable(new LicenseTableModel(context));
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setResizingAllowed(false);
        table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        // Disabling the table keeps it read-only. The scroll pane's preferred size comes from the
        // shared 200 by 84 tableSize.
        table.setEnabled(false);
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setPreferredSize(tableSize);
        return scrollPane;
    }

    private JComponent createCertificateTable() {
        JTable table = new JTable(new NetworkInterfaceTableModel(context));
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setResizingAllowed(false);
        table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        // This model needs at least three columns, since columns 1 and 2 both get tooltip
        // renderers.
        table.getColumnModel().getColumn(2).setCellRenderer(new TooltipTableCellRenderer());
        table.setEnabled(false);
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setPreferredSize(tableSize);
        return scrollPane;
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Decodes the string constants of this class.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed with 0x7e before decode applies its own index-based
            // keys.
            chars[0] ^= 0x7e;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private final JLabel headerLabel = new HeaderLabel(6);
    private final JLabel subHeaderLabel = new JLabel();
    private final JLabel infoLabel = new JLabel();
    private final JLabel licenseLabel = new JLabel();
    private final JLabel networkLabel = new JLabel();

    static Class resourceClass;
    private static final String[] strings = {decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare(""))};
    /**
     * resourceClass is still null at this point, so the named class is loaded and cached here. The
     * icon resource is then resolved relative to that class.
     */
    private static final Icon icon = new ImageIcon((resourceClass == null
            ? (resourceClass = loadClass(decode(prepare(""))))
            : resourceClass).getResource(decode(prepare(""))), "");
    private static final Dimension tableSize = new Dimension(200, 84);
}
