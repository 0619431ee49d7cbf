/*
 * Swing table model that keeps a list of ActionContext rows, each paired with a description read
 * from a new instance of that context's action class. Callers fill the list with setActionContexts
 * or addActionContext, change it with replace, remove and move operations, and read it back with
 * getActionContexts. Each method that changes the list calls fireTableDataChanged, so a bound
 * JTable repaints. Column 0 shows the action class and column 1 the description. The column
 * classes are loaded by name on first use and then cached in static fields.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.resources.StringResource;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class ActionContextModel extends AbstractTableModel implements RowList {
	
	private static final String[] resourceKeys = {
			decodeString(toXorChars("")),
			decodeString(toXorChars(""))
	};
	
	private static final String[] columnKeys = {
			decodeString(toXorChars("")),
			decodeString(toXorChars(""))
	};
	private static final String emptyValue = "";
	private static final int defaultColumn = 0;
	/**
	 * Sized from columnKeys so that getColumnCount and getColumnName stay in step with the keys;
	 * the constructor fills it.
	 */
	private final String[] columnNames = new String[columnKeys.length];
	/**
	 * Raw list of ActionContextRow objects, so every read casts the element back to
	 * ActionContextRow.
	 */
	private final List rows;
	
	public ActionContextModel(EventContext context) {
		super();
		boolean stopEarly = PropertyPanel.counter != 0;
		for (int i = 0; i < columnNames.length; i++) {
			// Header text is looked up through the EventContext, so the column names follow that
			// context's resources.
			columnNames[i] = new StringResource(context, columnKeys[i]).toString();
			if (stopEarly)
				break;
		}
		rows = new ArrayList();
	}
	
	public ActionContext[] getActionContexts() {
		boolean stopEarly = PropertyPanel.counter != 0;
		// The array has exactly as many slots as there are rows; for an empty model it has length
		// zero.
		ActionContext[] result = new ActionContext[rows.size()];
		int i = 0;
		int n = rows.size();
		while (i < n) {
			result[i] = ((ActionContextRow)rows.get(i)).actionContext;
			i++;
			if (stopEarly)
				break;
		}
		return result;
	}
	
	public void setActionContexts(ActionContext[] contexts) {
		boolean stopEarly = PropertyPanel.counter != 0;
		// Clearing first makes this a replacement rather than an append. Each addActionContext
		// call fires its own change, and one more is fired at the end.
		rows.clear();
		for (int i = 0; i < contexts.length; i++) {
			addActionContext(contexts[i]);
			if (stopEarly == true)
				break;
		}
		fireTableDataChanged();
	}
	
	public void addActionContext(ActionContext context) {
		Assert.notNull(context);
		// The description is computed once, when the row is added, and is not refreshed when the
		// table is painted.
		rows.add(new ActionContextRow(context, getActionDescription(context)));
		fireTableDataChanged();
	}
	
	public void removeRow(int row) {
		// An index outside 0 to size-1 throws IndexOutOfBoundsException from the list, and no
		// event is fired.
		rows.remove(row);
		fireTableDataChanged();
	}
	
	public ActionContext getActionContext(int row) {
		return ((ActionContextRow)rows.get(row)).actionContext;
	}
	
	public void replaceActionContext(int row, ActionContext context) {
		Assert.notNull(context);
		rows.set(row, new ActionContextRow(context, getActionDescription(context)));
		fireTableDataChanged();
	}
	
	public boolean containsActionContext(ActionContext context) {
		// The probe row carries an empty description, so the result depends on how
		// ActionContextRow compares two rows.
		return rows.contains(new ActionContextRow(context, emptyValue));
	}
	
	public int moveUp(int index) {
		if (index > 0){
			int newIndex = index - 1;
			// Removing at index and reinserting at index-1 swaps the row with the one above it;
			// for [a,b,c] with index 2 the list becomes [a,c,b] and 1 is returned.
			rows.add(newIndex, rows.remove(index));
			fireTableDataChanged();
			return newIndex;
		}
		return index;
	}
	
	public int moveDown(int index) {
		// The last row cannot move down; with 3 rows, index 2 is returned unchanged and no event
		// fires.
		if (index < getRowCount() - 1){
			int newIndex = index + 1;
			rows.add(newIndex, rows.remove(index));
			fireTableDataChanged();
			return newIndex;
		}
		return index;
	}
	
	public int getColumnCount() {
		return columnNames.length;
	}
	
	public int getRowCount() {
		return rows.size();
	}
	
	public String getColumnName(int column) {
		return columnNames[column];
	}
	
	public Class getColumnClass(int columnIndex) {
		// Column 0 gets the class named by resourceKeys[0]; every other index gets the class named
		// by resourceKeys[1]. Each class is loaded on the first request and served from its static
		// field afterwards.
		return columnIndex == 0 ? (actionClassType == null ?
				(actionClassType = loadClass(resourceKeys[0])) : actionClassType) : (stringClassType == null ?
				(stringClassType = loadClass(resourceKeys[1])) : stringClassType);
	}
	
	public Object getValueAt(int row, int column) {
		ActionContextRow data = (ActionContextRow)rows.get(row);
		switch(column){
			case 0: return data.actionContext.getActionClass();
			case 1: return data.description;
			// Only columns 0 and 1 exist; any other column index throws.
			default: throw new IndexOutOfBoundsException();
		}
	}
	
	private String getActionDescription(ActionContext context) {
		Class actionClass = context.getActionClass();
		try {
			// Needs an accessible no-argument constructor that yields an AbstractAction. Any
			// exception, including a failed cast, gives an empty description instead of an error.
			return ((AbstractAction)actionClass.newInstance()).getDescription();
		} catch (Exception e) {
			return emptyValue;
		}
	}
	
	private static char[] toXorChars(String s){
		char[] chars = s.toCharArray();
		// Only single-character input gets this extra XOR with 0x79 before decodeString applies
		// its position keys; other lengths pass through unchanged.
		if (chars.length == 1)
			chars[0] ^= 0x79;
		return chars;
	}
	
	// Reverses the XOR encoding of the string constants.
	private static String decodeString(char[] chars){
		int length = chars.length;
		for(int i = 0; i < length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 95; break;
				case 1: key = 54; break;
				case 2: key = 100; break;
				case 3: key = 26; break;
				default: key = 121;
			}
			chars[i] ^= key;
		}
		// Interning makes equal decoded constants share one String instance.
		return new String(chars).intern();
	}
	
	static Class actionClassType;
	static Class stringClassType;
	
	static Class loadClass(String className){
		try{
			return Class.forName(className);
		}catch(ClassNotFoundException cnfe){
			// A missing class surfaces as NoClassDefFoundError, with the ClassNotFoundException
			// kept as its cause.
			throw (Error)new NoClassDefFoundError().initCause(cnfe);
		}
	}

}
