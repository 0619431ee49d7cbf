package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.InitDataEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

final class ClassTablePanel extends ContextPanel {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final ActionTableModel classModel;
    private final JTable          classTable;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public ClassTablePanel(EventContext eventContext) {
        super(eventContext);

        Class[] objects = new InitDataEvent(context).dispatch().getEventClasses();
        classModel = new ActionTableModel(eventContext, objects);
        classTable = new JTable(classModel);

        initTable();
        initLayout();
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public String toString() {
        return strings[2];
    }

    //~ Private methods ------------------------------------------------------------------------------------------------

    private void initLayout() {
        setLayout(new BorderLayout());
        add(new JScrollPane(classTable), strings[0]);
        setBorder(UITools.createRecommendedBorder());
    }

    private void initTable() {
        classTable.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        classTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        classTable.setDefaultRenderer(defaultClass == null ? (defaultClass = loadClass(strings[1])) : defaultClass,
            new DefaultDialogPanel());
        classTable.getTableHeader().setReorderingAllowed(false);
    }

    static Class defaultClass;
    
    static Class loadClass(String fullName) {
        try {
            return Class.forName(fullName);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw error;
        }
    }
    
    private final static String strings[];
    
    static {
        String temp[] = {
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars(""))
        };
        strings = temp;
    }
    
    private static char[] toXorChars(String from) {
        char[] result = from.toCharArray();
        if (result.length == 1) {
            result[0] ^= '\u001C';
        }
        return result;
    }
    
    private static String decodeString(char[] encoded) {
        char[] key = {'n', '\u003B', '\u000E', '\u000C', '\u001C'};
        
        for (int i = 0; i < encoded.length; i++) {
            encoded[i] = (char) (encoded[i] ^ key[i % key.length]);
        }
        return new String(encoded).intern();        
    }
}
