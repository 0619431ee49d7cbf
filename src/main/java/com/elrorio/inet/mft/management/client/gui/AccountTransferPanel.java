/*
 * A wizard page with two account lists side by side and a column of four buttons between them.
 * Each button is backed by a MoveItemAction built over both backing ArrayLists and both JLists.
 * Callers fill the page through setSourceAccounts and setTargetAccounts and read it back as
 * Account arrays. Each setter replaces its backing list, rebuilds its JList from that list, and
 * sets one action's enabled state. The selection listeners on the two JLists receive the panel
 * itself and reach its private lists and actions through the package-level static accessors.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.StringResource;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

final class AccountTransferPanel extends AbstractWizardPanel {

    /**
     * Resource keys are produced once, at class initialisation, by passing a literal through
     * xorChars and then xorToString. The results are looked up through StringResource against the
     * panel's context.
     */
    private static final String titleKey = xorToString(xorChars(""));
    private static final String descriptionKey = xorToString(xorChars(""));
    private static final String sourceLabelKey = xorToString(xorChars(""));
    private static final String targetLabelKey = xorToString(xorChars(""));
    private static final String addKey = xorToString(xorChars(""));
    private static final String removeKey = xorToString(xorChars(""));
    private static final String addAllKey = xorToString(xorChars(""));
    private static final String removeAllKey = xorToString(xorChars(""));

    /**
     * The backing lists are the state the getters return. The JLists only show a snapshot copied
     * in by setListData, so changing these lists alone does not refresh the display.
     */
    private final List sourceAccounts;
    private final JList sourceList;
    private final List targetAccounts;
    private final JList targetList;

    /**
     * The four actions are shared with the buttons and with the selection listeners, which toggle
     * their enabled state through the static accessors below.
     */
    private final Action removeAction;
    private final Action addAction;
    private final Action removeAllAction;
    private final Action addAllAction;

    /**
     * Title and description are resolved once in the constructor, so toString and getDescription
     * return the same strings for the panel's lifetime.
     */
    private final String displayName;
    private final String description;

    /**
     * Builds a 3-column, 2-row grid: labels in row 0, and in row 1 the source list, the button
     * column and the target list. The page is then registered under its title with tabPane.
     */
    public AccountTransferPanel(EventContext context) {
        super(context, new GridBagPanel());
        GridBagPanel panel;
        
        contentPanel.add(new JLabel(new StringResource(this.context, sourceLabelKey).toString()), sourceLabelConstraints());
        // The empty label fills cell (1,0) so the header row has an entry in the button column as
        // well.
        contentPanel.add(new JLabel(), buttonLabelConstraints());
        contentPanel.add(new JLabel(new StringResource(this.context, targetLabelKey).toString()), targetLabelConstraints());
        sourceAccounts = new ArrayList();
        sourceList = new JList();
        // The source list allows one selection at a time. The target list keeps the JList default,
        // which permits multiple interval selection.
        sourceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        contentPanel.add(new JScrollPane(sourceList), sourceListConstraints());
        targetAccounts = new ArrayList();
        targetList = new JList();
        contentPanel.add(new JScrollPane(targetList), targetListConstraints());

        panel = new GridBagPanel();
        // removeAction and addAction receive (source, target) in that order with flag false and
        // true. removeAllAction and addAllAction receive the lists swapped, (target, source), with
        // the same flags.
        removeAction = new MoveItemAction(new StringResource(this.context, removeKey).toString(), sourceAccounts,
                                          sourceList, targetAccounts, targetList, false);                                                                                       
        // Remove and remove-all start disabled. Add and add-all start enabled until a setter or a
        // selection listener changes them.
        removeAction.setEnabled(false);
        JButton removeButton = new JButton(removeAction);                                                                                        
        
        addAction = new MoveItemAction(new StringResource(this.context, addKey).toString(), sourceAccounts, sourceList,
                                       targetAccounts, targetList, true);

        JButton addButton = new JButton(addAction);

        removeAllAction = new MoveItemAction(new StringResource(this.context, removeAllKey).toString(),
                                             targetAccounts, targetList, sourceAccounts, sourceList, false);
        removeAllAction.setEnabled(false);
        JButton removeAllButton = new JButton(removeAllAction);

        addAllAction = new MoveItemAction(new StringResource(this.context, addAllKey).toString(), targetAccounts,
                                          targetList, sourceAccounts, sourceList, true);
        JButton addAllButton = new JButton(addAllAction);

        // Equalising the widths keeps the button column a single straight block inside its cell,
        // whose fill is NONE.
        UITools.makeSameWidth(new JComponent[] {removeButton, addButton, removeAllButton, addAllButton});
        panel.addLine(removeButton);
        panel.addLine(addButton);
        panel.addLine(removeAllButton);
        panel.addLine(addAllButton);
        contentPanel.add(panel, buttonConstraints());
        // Each listener is handed the panel so it can reach the private fields through the static
        // accessors.
        sourceList.addListSelectionListener(new ListSelectionUpdater(this));
        targetList.addListSelectionListener(new TargetSelectionListener(this));
        this.displayName = new StringResource(this.context, titleKey).toString();
        this.description = new StringResource(this.context, descriptionKey).toString();
        tabPane.addContentLabel(displayName, description);
    }

    /**
     * Both list cells use weightx and weighty 1 with fill BOTH. Spare width is therefore split
     * evenly between the two lists, while the button column keeps its preferred width.
     */
    private GridBagConstraints sourceListConstraints() {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.insets = new Insets(0, 0, 0, 0);
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.BOTH;
        return constraints;
    }

    /**
     * A left inset of 12 separates this column from the button column; column 0 has no inset
     * because it sits at the edge.
     */
    private GridBagConstraints targetListConstraints() {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 2;
        constraints.gridy = 1;
        constraints.insets = new Insets(0, 12, 0, 0);
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.BOTH;
        return constraints;
    }

    /**
     * The buttons sit in column 1 with zero weight and no fill, anchored to the top left, so they
     * do not stretch with the window.
     */
    private GridBagConstraints buttonConstraints() {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.insets = new Insets(0, 12, 0, 0);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        return constraints;
    }

    private GridBagConstraints sourceLabelConstraints() {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.insets = new Insets(0, 0, 0, 0);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        return constraints;
    }

    private GridBagConstraints targetLabelConstraints() {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 2;
        constraints.gridy = 0;
        constraints.insets = new Insets(0, 12, 0, 0);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        return constraints;
    }

    /**
     * Same placement rules as the other header labels, but in column 1 so it lines up over the
     * buttons.
     */
    private GridBagConstraints buttonLabelConstraints() {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.insets = new Insets(0, 12, 0, 0);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        return constraints;
    }

    /**
     * A typed toArray returns a new Account[] of exactly the list size, so an empty list yields a
     * zero-length array.
     */
    public Account[] getSourceAccounts() {
        return (Account[]) sourceAccounts.toArray(new Account[sourceAccounts.size()]);
    }

    /**
     * Replaces the whole content rather than merging, so duplicates in the argument are kept as
     * given. A null array fails in Arrays.asList after the list has already been cleared.
     */
    public void setSourceAccounts(Account[] accounts) {
        sourceAccounts.clear();
        sourceAccounts.addAll(Arrays.asList(accounts));
        sourceList.setListData(sourceAccounts.toArray(new Object[sourceAccounts.size()]));
        // Enables addAction only when the new source list is non-empty; for example, 0 accounts
        // disables it and 3 enable it.
        addAction.setEnabled(sourceAccounts.size() > 0);
    }

    public Account[] getTargetAccounts() {
        return (Account[]) targetAccounts.toArray(new Account[targetAccounts.size()]);
    }

    /**
     * Mirrors setSourceAccounts for the target side, with the same clear-then-fill order and the
     * same null behaviour.
     */
    public void setTargetAccounts(Account[] accounts) {
        targetAccounts.clear();
        targetAccounts.addAll(Arrays.asList(accounts));
        targetList.setListData(targetAccounts.toArray(new Object[targetAccounts.size()]));
        // Here the enabled state driven by list size is that of addAllAction, the action built
        // with the target list in first position.
        addAllAction.setEnabled(targetAccounts.size() > 0);
    }

    /**
     * Reports valid whatever the contents of either list, including both being empty.
     */
    public boolean isCorrect() {
        return true;
    }

    public String getDescription() {
        return description;
    }

    public String toString() {
        return displayName;
    }

    /**
     * The static accessors give the package-level listener classes access to private state without
     * instance getters. Each returns the live object, not a copy.
     */
    static JList getSourceList(AccountTransferPanel panel) {
        return panel.sourceList;
    }

    static Action getRemoveAction(AccountTransferPanel panel) {
        return panel.removeAction;
    }

    static List getSourceAccountsOf(AccountTransferPanel panel) {
        return panel.sourceAccounts;
    }

    static Action getAddAction(AccountTransferPanel panel) {
        return panel.addAction;
    }

    static JList getTargetList(AccountTransferPanel panel) {
        return panel.targetList;
    }

    static Action getRemoveAllAction(AccountTransferPanel panel) {
        return panel.removeAllAction;
    }

    static List getTargetAccountsOf(AccountTransferPanel panel) {
        return panel.targetAccounts;
    }

    static Action getAddAllAction(AccountTransferPanel panel) {
        return panel.addAllAction;
    }
    
    // Reverses the XOR masking of the embedded string constants.
    private static char[] xorChars(String s) {
	    // A one-character input gets an extra XOR with 35 before xorToString applies its
	    // per-position key; longer inputs pass through unchanged.
	    char[] chars = s.toCharArray();
	    if(chars.length == 1) { chars[0] ^= 35; }
	    return chars;
	}

	/**
	 * Mutates the array in place, XOR-ing each char with a key that repeats every five positions:
	 * 67, 52, 103, 81, 35. For example, index 7 gives 7 % 5 = 2, so that char is XOR-ed with 103.
	 */
	private static String xorToString(char[] chars) {
	    for(int i=0; i<chars.length; ++i) {
	        chars[i] ^= ((i % 5) == 0) ? 67 :
	                    ((i % 5) == 1) ? 52 :
	                    ((i % 5) == 2) ? 103 :
	                    ((i % 5) == 3) ? 81 : 35;
	    }
	    // Interning makes equal keys share one String instance.
	    return new String(chars).intern();
	} 
}
