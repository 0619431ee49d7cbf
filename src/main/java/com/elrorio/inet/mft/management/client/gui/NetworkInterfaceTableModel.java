/*
 * Table model that lists the server's network interfaces in three columns: name, display name and
 * joined addresses. The interface list is fetched once, in the constructor, through
 * WebConfigurationProvider, and nothing in the model refreshes it afterwards. Column titles are
 * stored as resource keys and resolved through StringResource each time a title is requested.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.util.NetworkInterfaceInfo;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import javax.swing.table.AbstractTableModel;

public class NetworkInterfaceTableModel extends AbstractTableModel {
    /**
     * Resource keys for the column titles, not display text; their order must match the cases in
     * getValueAt.
     */
    private static final String[] columnNames = {
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))
    };
    private final EventContext context;
    private NetworkInterfaceInfo[] interfaces;

    public NetworkInterfaceTableModel(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        try {
            // Any Throwable during the load, including errors, leaves the table empty with zero
            // rows instead of failing construction.
            this.interfaces = WebConfigurationProvider.load(this.context).getNetworkInterfaces();
        } catch (Throwable th) {
            this.interfaces = new NetworkInterfaceInfo[0];
        }
    }

    public int getRowCount() {
        return this.interfaces.length;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int i) {
        // Resolved on every call, so the title follows whatever the context's resources return at
        // that time.
        return new StringResource(this.context, columnNames[i]).toString();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case 0:
                return this.interfaces[rowIndex].getName();
            case 1:
                return this.interfaces[rowIndex].getDisplayName();
            case 2:
                // All addresses of an interface are joined into a single cell.
                return StringTools.combine(this.interfaces[rowIndex].getAddresses(), "");
            default:
                // Column indexes beyond the three names have no value.
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * XORs each character in place with one of five key characters chosen by its index modulo 5,
     * then interns the result.
     */
    private static String decodeString(char[] input) {
        char[] chars = input;
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = ':';
                    break;
                case 1:
                    key = 'p';
                    break;
                case 2:
                    key = '+';
                    break;
                case 3:
                    key = ';';
                    break;
                default:
                    key = '?';
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * A one-character literal is first XORed with the position-4 key.
     */
    private static char[] toXorChars(String in) {
        char[] inChars = in.toCharArray();
        if (inChars.length == 1) {
            inChars[0] = (char) (inChars[0] ^ '?');
        }
        return inChars;
    }
}
