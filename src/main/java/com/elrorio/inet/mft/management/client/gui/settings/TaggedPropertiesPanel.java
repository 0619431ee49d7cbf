/*
 * Lets the user pick one of several TaggedProperties sets from a combo box and view its entries in
 * a table, next to an image loaded from a file. The constructor builds the widgets, wires the
 * combo's item listener and the reload and load actions, and lays everything out. Only then does
 * it call setProperties and setImageData, because those use the combo, the table model and the
 * image label. The array passed in stays in the properties field so that ReloadAction can feed it
 * through setProperties again. The combo holds the sorted set that getProperties returns.
 * Package-private static accessors let ImportDataHolder, ItemSelectionListener and ReloadAction
 * reach private members.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.client.gui.AddLocaleAction;
import com.elrorio.inet.mft.management.client.gui.PropertiesTableModel;
import com.elrorio.inet.mft.management.client.gui.TaggedPropertiesListCellRenderer;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.ImageFileChooser;
import com.elrorio.util.gui.tools.LoadDataAction;
import com.elrorio.util.gui.tools.LoadDataAction$DataHolder;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import net.miginfocom.swing.MigLayout;

final class TaggedPropertiesPanel extends ContextPanel {

    private static final int PREFERRED_HEIGHT = 250;
    /**
     * The array given to the constructor, never reassigned. ReloadAction reads it through
     * getOriginalProperties.
     */
    private final TaggedProperties[] properties;
    private final JLabel descriptionLabel;
    private final JComboBox propertiesCombo;
    private final JButton applyButton;
    private final JButton chooseButton;
    private final PropertiesTableModel tableModel;
    private final JTable table;
    /**
     * The last bytes passed to setImageData, returned unchanged by getImageData.
     */
    private byte imageData[];
    private final JLabel nameLabel;
    private final JLabel imageLabel;
    private final JButton loadButton;
    private static final String[] strings = new String[] {
        decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars(""))
    };

    public TaggedPropertiesPanel(EventContext context, TaggedProperties[] properties, byte[] data) {
        super(context);
        this.properties = properties;
        descriptionLabel = new JLabel();
        propertiesCombo = new JComboBox();
        propertiesCombo.setRenderer(new TaggedPropertiesListCellRenderer(this.context));
        propertiesCombo.addItemListener(new ItemSelectionListener(this));
        applyButton = new JButton(new AddLocaleAction(this.context, propertiesCombo));
        // updateButtons enables this button once the combo holds at least one set.
        applyButton.setEnabled(false);
        chooseButton = new JButton(new ReloadAction(this.context, this));
        tableModel = new PropertiesTableModel(this.context);
        table = new JTable(tableModel);
        nameLabel = new JLabel();
        imageLabel = new JLabel();
        loadButton = new JButton(createLoadAction());
        configureTable();
        setLabelTexts();
        layoutComponents();
        setProperties(properties);
        setImageData(data);
    }

    public TaggedProperties[] getProperties() {
        int stopEarly = RunTaskAction.retryEnabled; List list = new ArrayList();
        // The cast holds because JComboBox's no-argument constructor installs a
        // DefaultComboBoxModel, and setProperties only ever installs another one.
        DefaultComboBoxModel comboboxmodel = (DefaultComboBoxModel) propertiesCombo.getModel();
        // Reads the sets in combo order, which is the TagComparator order set by setProperties.
        for (int i = 0; i < comboboxmodel.getSize(); i++) {
            list.add((TaggedProperties) comboboxmodel.getElementAt(i));
            if (stopEarly != 0) break;
        }

        return (TaggedProperties[]) list.toArray(new TaggedProperties[list.size()]);
    }

    public byte[] getImageData() {
        // Returns the stored array itself, so the caller and this panel share the same array.
        return imageData;
    }

    public String toString() {
        return (new StringResource(context, strings[0])).toString();
    }

   private void configureTable()
   {
      table.putClientProperty(strings[8], Boolean.TRUE);
      // 0 is ListSelectionModel.SINGLE_SELECTION, so at most one row can be selected.
      table.getSelectionModel().setSelectionMode(0);
      table.setIntercellSpacing(new Dimension(0, 0));
      table.getTableHeader().setReorderingAllowed(false);
      // These widths assume the model has at least two columns; getColumn(1) throws otherwise.
      table.getColumnModel().getColumn(0).setMinWidth(5);
      table.getColumnModel().getColumn(0).setPreferredWidth(5);
      table.getColumnModel().getColumn(1).setMinWidth(5);
      table.getColumnModel().getColumn(1).setPreferredWidth(15);
      // The viewport is 250 pixels high and as wide as the table's preferred width at this point.
      table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredSize().width, 250));
   }

    private LoadDataAction createLoadAction() {
        // Bytes chosen through the file chooser reach setImageData through this holder.
        com.elrorio.util.gui.tools.LoadDataAction$DataHolder dataholder = new ImportDataHolder(this);
        Notification notification = new Notification(context, strings[1], strings[2], 0);
        return new LoadDataAction(context, strings[3], dataholder, createFileChooser(), notification);
    }

    private JFileChooser createFileChooser() {
        return new ImageFileChooser((new StringResource(context, strings[9])).toString());
    }

    private void setLabelTexts() {
        descriptionLabel.setText((new StringResource(context, strings[6])).toString());
        nameLabel.setText((new StringResource(context, strings[7])).toString());
    }

    private void layoutComponents() {
        setLayout(new BorderLayout(0, 0));
        add(createTopPanel(), strings[5]);
        add(createTablePanel(), strings[4]);
    }

    private JPanel createTopPanel() {
        // MigLayout gets empty layout constraints plus column and row constraints from the string
        // table. Some of the components below also get their constraints from it.
        JPanel jpanel = new JPanel(new MigLayout("", strings[12], strings[10]));
        jpanel.add(nameLabel);
        JScrollPane jscrollpane = new JScrollPane(imageLabel);
        // A fixed 150 by 70 preferred size keeps a large image from growing the top panel; the
        // scroll pane scrolls instead.
        jscrollpane.setPreferredSize(new Dimension(150, 70));
        jpanel.add(jscrollpane);
        jpanel.add(loadButton, strings[11]);
        jpanel.add(descriptionLabel);
        jpanel.add(propertiesCombo, strings[13]);
        jpanel.add(applyButton, strings[13]);
        jpanel.add(chooseButton, strings[11]);
        return jpanel;
    }

    private JPanel createTablePanel() {
        JPanel jpanel = new JPanel(new BorderLayout(0, 0));
        jpanel.add(new JScrollPane(table), strings[4]);
        jpanel.setBorder(UITools.createRecommendedBorder());
        return jpanel;
    }

    private void setProperties(TaggedProperties[] source) {
        int stopEarly = RunTaskAction.retryEnabled;
        try {
            // A null source returns without touching the combo, but the finally block still runs
            // updateButtons.
            if (source == null) {
                return;
            }
            TaggedProperties[] properties = new TaggedProperties[source.length];
            for (int i = 0; i < properties.length; i++) {
                // Each element is wrapped in a new TaggedProperties built from the source element.
                // The sort works on this new array, so the caller's array keeps its order.
                properties[i] = new TaggedProperties(source[i]);
                if (stopEarly != 0) break;
            }

            Arrays.sort(properties, new TaggedProperties.TagComparator());
            // A DefaultComboBoxModel built from a non-empty array selects its first element, and
            // refreshSelection then shows that set in the table. An empty array leaves nothing
            // selected.
            DefaultComboBoxModel comboboxmodel = new DefaultComboBoxModel(properties);
            propertiesCombo.setModel(comboboxmodel);
            refreshSelection();
        } finally {
            // Runs on every exit, including the null case and any exception, so the apply button
            // reflects the combo's size after each call.
            updateButtons();
        }
    }

    private void updateButtons() {
        applyButton.setEnabled(propertiesCombo.getModel().getSize() > 0);
    }

    private void setImageData(byte[] data) {
        // The icon is created before imageData is assigned, so if the ImageIcon constructor
        // throws, the old bytes stay in place.
        imageLabel.setIcon(new ImageIcon(data));
        imageData = data;
    }

    private void refreshSelection() {
        // Passes whatever is selected to the table model, which is null when the combo is empty.
        TaggedProperties taggedproperties = (TaggedProperties) propertiesCombo.getSelectedItem();
        tableModel.setProperties(taggedproperties);
    }

    /**
     * These static accessors let helper classes in this package call the panel's private members.
     */
    static void setImageData(TaggedPropertiesPanel taggedpropertiespanel, byte[] data) {
        taggedpropertiespanel.setImageData(data);
    }

    static void refreshSelection(TaggedPropertiesPanel taggedpropertiespanel) {
        taggedpropertiespanel.refreshSelection();
    }

    static TaggedProperties[] getOriginalProperties(TaggedPropertiesPanel taggedpropertiespanel) {
        return taggedpropertiespanel.properties;
    }

    static void setProperties(TaggedPropertiesPanel taggedpropertiespanel, TaggedProperties[] taggedproperties) {
        taggedpropertiespanel.setProperties(taggedproperties);
    }

   private static char[] decodeChars(String str)
   {
      char ac[] = str.toCharArray();
      // Only a one-character input gets this extra XOR with 0x19.
      if (ac.length == 1)
         ac[0] = (char)(ac[0] ^ 0x19);
      return ac;
   }

   // XOR-decodes an entry of the string table
   private static String decodeString(char[] cipher)
   {
      int i = cipher.length;
      // The key cycles by index modulo 5 through 28, 98, 32, 98 and 25.
      for (int j = 0; i > j; j++)
         cipher[j] = (char)(cipher[j] ^ (j % 5 == 0 ? 28 : (j % 5 == 1 ? 98 : (j % 5 == 2 ? 32 : (j % 5 == 3 ? 98 : 25)))));
      return new String(cipher).intern();
   }
}
