/*
 * Read-only view of one public key record, shown as a tab and also usable as a tree item with a
 * name, a shared icon and an id. The constructor checks name and record, builds a one-row,
 * two-column table holding a localized label and the key's algorithm, and gets an id through
 * GetIdRequest. It then disables the table and adds it, inside a scroll pane, as a tab titled with
 * the name. The icon is loaded once, in the static initializer, from a resource located relative
 * to a class resolved by name.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.PublicKeyRecord;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

class PublicKeyRecordPanel extends TabbedContentPanel implements Item, TreeItem, Identifiable {

    private static final String tabTitleKey = decodeString(toXorChars(""));
    private static final String columnHeaderKey = decodeString(toXorChars(""));
    private static final String keyHeaderKey = decodeString(toXorChars(""));
    private static final String valueHeaderKey = decodeString(toXorChars(""));

    /**
     * Shared by every instance and set only in the static initializer.
     */
    private static Icon icon;

    private final String name;
    private final PublicKeyRecord publicKeyRecord;
    private final JTable table;
    private final String id;

    public PublicKeyRecordPanel(EventContext context, String name, PublicKeyRecord publicKeyRecord) {
        super(context);
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(publicKeyRecord);
        this.publicKeyRecord = publicKeyRecord;

        String keyMessage = new StringResource(this.context, keyHeaderKey).toString();
        String valueMessage = new StringResource(this.context, valueHeaderKey).toString();
        // createTableData reads publicKeyRecord, so the field must be assigned before this line.
        table = new JTable(createTableData(), new Object[] {keyMessage, valueMessage});

        // The id is fetched once from the context and stays fixed for the life of the panel.
        id = new GetIdRequest(this.context).fire().getId().toString();
        // Must follow table creation; column index 1 exists because two header names were
        // supplied.
        configureTable();

        addToTabs();
    }

    public String getName() {
        return name;
    }

    public PublicKeyRecord getPublicKeyRecord() {
        return publicKeyRecord;
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String toString() {
        return name;
    }

    private void configureTable() {
        table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        table.setCellSelectionEnabled(false);
        // Disabling the table blocks selection and editing, so it only displays data.
        table.setEnabled(false);
    }

    private void addToTabs() {
        JPanel panel = new JPanel(new BorderLayout());
        // tabTitleKey is passed as the BorderLayout constraint string for the scroll pane.
        panel.add(new JScrollPane(table), tabTitleKey);
        panel.setBorder(UITools.createRecommendedBorder());
        tabs.addTab(toString(), panel);
    }

    /**
     * Always exactly one row: a localized label in column 0 and the key algorithm in column 1.
     */
    private Object[][] createTableData() {
        Object[][] result = new Object[1][2];
        result[0][0] = new StringResource(context, columnHeaderKey).toString();
        result[0][1] = publicKeyRecord.getKey().getAlgorithm();
        return result;
    }

    static Class cachedClass;

    /**
     * Runs when the class is loaded: resolves a class by name and caches it, loads a resource
     * relative to it, and builds the icon with an empty description. If the class cannot be found,
     * loadClass throws NoClassDefFoundError and class initialization fails.
     */
    static
    {
    	icon = new ImageIcon(
            ((cachedClass != null) ? cachedClass :
                (cachedClass = loadClass(decodeString(toXorChars(""))))).getResource(
                    decodeString(toXorChars(""))), "");;
    }
    
    /**
     * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError that keeps the
     * cause, so it can be thrown from the static initializer.
     */
    static Class loadClass(String s) { 
        try { 
            return java.lang.Class.forName(s); 
        } catch (ClassNotFoundException ex) { 
            throw (NoClassDefFoundError)new NoClassDefFoundError( ).initCause( ex ); 
        } 
    }
    
    /**
     * Returns the characters of str; when the input is a single character, that character is XORed
     * with a fixed value.
     */
    private static char[] toXorChars(String str){
      char[] arr = str.toCharArray();
      if(arr.length == 1)
        arr[0] ^= 15;
      return arr;
    }
    
    /**
     * XORs each character in place with one of five fixed values, chosen by index mod 5, and then
     * interns the resulting string.
     */
    private static String decodeString(char[] arr){
      int lim = arr.length;
      for(int i = 0; i < lim; i++)
        arr[i] ^= i % 5 == 0 ? 126 : i % 5 == 1 ? 54 : i % 5 == 2 ? 23 : i % 5 == 3 ? 94 : 15;
      return new String(arr).intern();
    }
}
