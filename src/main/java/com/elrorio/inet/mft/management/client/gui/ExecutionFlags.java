package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public final class ExecutionFlags extends ContextPanel {

    private final IpAccessRuleTableModel ruleModel;
    private final JTable ruleTable;
    private final Action upAction;
    private final Action downAction;
    private final Action addAction;
    private final Action deleteAction;
    private final Action editAction;
    private static final String[] texts = { decode(""), decode(""), decode("") };

    public ExecutionFlags(
            EventContext context,
            IPAccessRule[] ipAccessRules) {
        super(context);
        int count = num;
        ruleModel = new IpAccessRuleTableModel(this.context, ipAccessRules);
        ruleTable = new JTable(ruleModel);
        upAction = new MoveUpAction(this.context, ruleTable, true);
        downAction = new MoveDownAction(this.context, ruleTable, true);
        addAction = new AddIpRuleAction(this.context, ruleTable);
        deleteAction = new EditIpRuleAction(this.context, ruleTable);
        editAction = new DeleteIpRuleAction(this.context, ruleTable);
        initTable();
        initLayout();
        if (Event.num != 0) {
            count++;
            num = count;
        }
    }

    public IPAccessRule[] getRules() {
        return ruleModel.getRules();
    }

    public String toString() {
        return texts[2];
    }

    private void initTable() {
        ruleTable.getSelectionModel().setSelectionMode(
                ListSelectionModel.SINGLE_SELECTION);
        ruleTable.setIntercellSpacing(new Dimension(0, 0));
        ruleTable.getTableHeader().setReorderingAllowed(false);
        ruleTable.getColumnModel().getColumn(0).setMinWidth(10);
        ruleTable.getColumnModel().getColumn(0).setPreferredWidth(10);
        ruleTable.getColumnModel().getColumn(2).setMinWidth(10);
        ruleTable.getColumnModel().getColumn(2).setPreferredWidth(10);
        ruleTable.getSelectionModel().addListSelectionListener(
                new RowNavigationEnabler(this));
    }

    private void initLayout() {
        upAction.setEnabled(false);
        downAction.setEnabled(false);
        deleteAction.setEnabled(false);
        editAction.setEnabled(false);
        setLayout(new BorderLayout(0, 12));
        add(new JScrollPane(ruleTable), texts[0]);
        add(createButtonPanel(), texts[1]);
        setBorder(UITools.createRecommendedBorder());
    }

    private JPanel createButtonPanel() {
        JPanel defaultPanel = UITools.createButtonsPanel(
                new JButton[] { new JButton(
                addAction), new JButton(deleteAction),
                                new JButton(editAction) },
                SwingConstants.LEFT);
        JPanel priorityPanel = UITools.createButtonsPanel(
                new JButton[] { new JButton(upAction),
                                new JButton(downAction) },
                SwingConstants.CENTER);
        return UITools.createHorizontalPanel(
                new JComponent[] { priorityPanel, defaultPanel },
                17,
                false);
    }

    static JTable getTable(ExecutionFlags panel) {
        return panel.ruleTable;
    }

    static Action getUpAction(ExecutionFlags panel) {
        return panel.upAction;
    }

    static Action getDownAction(ExecutionFlags panel) {
        return panel.downAction;
    }

    static Action getDeleteAction(ExecutionFlags panel) {
        return panel.deleteAction;
    }

    static Action getEditAction(ExecutionFlags panel) {
        return panel.editAction;
    }

    /** Restores an obfuscated string constant. */
    private static String decode(String s) {
        char[] xor = new char[] { '\u000e', 'E', 'j', ';', 'W' };
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x57;
        }
        for (int j = 0; j < chars.length; j += 1) {
            char c = chars[j];
            chars[j] = (char) (c ^ xor[j % 5]);
        }
        return new String(chars).intern();
    }

    public static int num;
}
