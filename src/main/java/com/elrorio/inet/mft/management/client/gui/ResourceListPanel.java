/*
 * Panel that lists VirtualFileDescriptor entries in a single-selection table backed by
 * DescriptorTableModel, with five actions placed on buttons below it. getFiles and setFiles read
 * and replace the model's descriptors. Every action except addAction starts disabled. A
 * ListSelectionButtonListener on the table's selection receives the panel and reaches the table
 * and actions through the static getters.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public final class ResourceListPanel extends ContextPanel {
	
	public static boolean toggled;
	
	private static final String[] resourceKeys = {
			decodeString(toXorChars("")),
			decodeString(toXorChars(""))
	};
	
	/**
	 * Preferred size of the scroll pane that wraps the table: 450 by 100 pixels.
	 */
	private static final Dimension tablePreferredSize = new Dimension(450, 100);
	
	/**
	 * Field initializers run after the superclass constructor, so the context used here is
	 * whatever ContextPanel holds once super has run.
	 */
	private final DescriptorTableModel fileTableModel = new DescriptorTableModel(context);
	private final JTable fileTable = new JTable(fileTableModel);
	private final Action removeAction = new MoveUpAction(context, fileTable, true);
	private final Action propertiesAction;
	private final Action addAction;
	private final Action moveUpAction;
	private final Action moveDownAction;
	
	public ResourceListPanel(EventContext context, ResourceDescriptor[] filters, boolean directorySelectionAllowed) {
		super(new BorderLayout(0, 12), context);
		boolean wasToggled = toggled;
		// These actions start disabled while addAction stays enabled, so an empty list can still
		// be filled.
		removeAction.setEnabled(false);
		propertiesAction = new MoveDownAction(this.context, fileTable, true);
		propertiesAction.setEnabled(false);
		// The filters go to addAction and moveUpAction, while directorySelectionAllowed goes only
		// to moveDownAction.
		addAction = new BrowseFilesAction(this.context, fileTable, filters);
		moveUpAction = new EditResourceAction2(this.context, fileTable, filters);
		moveUpAction.setEnabled(false);
		moveDownAction = new RemoveRowAction(this.context, fileTable, directorySelectionAllowed);
		moveDownAction.setEnabled(false);
		// configureTable sets width on column 2, so the model must have at least three columns or
		// getColumn throws.
		configureTable();
		layoutPanel();
		if (Event.counter != 0)
			toggled = !wasToggled;
	}
	
	public VirtualFileDescriptor[] getFiles() {
		return fileTableModel.getDescriptors();
	}
	
	public void setFiles(VirtualFileDescriptor[] files) {
		fileTableModel.setDescriptors(files);
	}
	
	private void configureTable() {
		fileTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Zero intercell spacing removes the gaps between cells.
		fileTable.setIntercellSpacing(new Dimension(0, 0));
		fileTable.getTableHeader().setReorderingAllowed(false);
		// Column 2 is held to a 15-pixel minimum and preferred width.
		fileTable.getColumnModel().getColumn(2).setMinWidth(15);
		fileTable.getColumnModel().getColumn(2).setPreferredWidth(15);
		// The listener is given the panel itself and reaches its private members through the
		// static getters below.
		fileTable.getSelectionModel().addListSelectionListener(new ListSelectionButtonListener(this));
	}
	
	private void layoutPanel(){
		JScrollPane scrollPane = new JScrollPane(fileTable);
		scrollPane.setPreferredSize(tablePreferredSize);
		// The BorderLayout from the constructor has 0 horizontal and 12 vertical gap; the
		// constraints come from resourceKeys.
		add(scrollPane, resourceKeys[0]);
		add(createButtonPanels(), resourceKeys[1]);
	}
	
	private JPanel createButtonPanels(){
		JPanel addPanel = UITools.createButtonsPanel(new JButton[]{
			new JButton(addAction),
			new JButton(moveUpAction),
			new JButton(moveDownAction)
		}, 2);
		JPanel removePanel = UITools.createButtonsPanel(new JButton[]{
			new JButton(removeAction),
			new JButton(propertiesAction)
		}, 0);
		return UITools.createHorizontalPanel(new JComponent[]{
			removePanel, addPanel}, 17, false);
	}
	
	/**
	 * These package-level static accessors expose the private table and actions to helper classes
	 * such as the selection listener.
	 */
	static JTable getFileTable(ResourceListPanel resourceListPanel) {
		return resourceListPanel.fileTable;
	}

    static Action getRemoveAction(ResourceListPanel resourceListPanel) {

        return resourceListPanel.removeAction;
    }

    static Action getPropertiesAction(ResourceListPanel resourceListPanel) {

        return resourceListPanel.propertiesAction;
    }

    static Action getMoveUpAction(ResourceListPanel resourceListPanel) {

        return resourceListPanel.moveUpAction;
    }

    static Action getMoveDownAction(ResourceListPanel resourceListPanel) {

        return resourceListPanel.moveDownAction;
    }
	
	private static char[] toXorChars(String s){
		char[] chars = s.toCharArray();
		// Only single-character input gets this extra XOR with 0x1d before decodeString.
		if (chars.length == 1)
			chars[0] ^= 0x1d;
		return chars;
	}
	
	// Reverses the XOR encoding of the string constants.
	private static String decodeString(char[] chars){
		int length = chars.length;
		for(int i = 0; i < length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 28; break;
				case 1: key = 52; break;
				case 2: key = 47; break;
				case 3: key = 100; break;
				default: key = 29;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}
	
}
