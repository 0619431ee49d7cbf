/*
 * Tab panel that also acts as a tree node. It reports its toString as the node text, one shared
 * icon, and an id fetched once per instance through GetIdRequest. The static block decodes its
 * keys and loads the icon as a resource relative to a class found by name, once per class load.
 * The constructor adds one localized label and then calls finish.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.resources.StringResource;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class ResourceTreeItem extends AbstractTabPanel implements TreeItem, Identifiable {
	
	private static final String textKey;
	private static final String labelResourceKey;
	private static final Icon icon;
	
	static Class resourceOwnerClass;
	
	static {
		textKey = decodeString(toXorChars(""));
		labelResourceKey = decodeString(toXorChars(""));
		// If the named class cannot be found, loadClass throws NoClassDefFoundError and class
		// initialization fails.
		icon = new ImageIcon((resourceOwnerClass == null ?
				(resourceOwnerClass = loadClass(decodeString(toXorChars("")))) : resourceOwnerClass)
				.getResource(decodeString(toXorChars(""))), "");
	}
	
	/**
	 * Runs before the constructor body, firing one GetIdRequest per instance; getId then returns
	 * the same string every time.
	 */
	private final String treeId = new GetIdRequest(context).fire().getId().toString();
	
	public ResourceTreeItem(EventContext context) {
		super(context, textKey);
		addLabel(textKey, new StringResource(this.context, labelResourceKey).toString());
		finish();
	}
	
	public String getText() {
		// The tree text is whatever toString yields for this panel.
		return toString();
	}
	
	public Icon getIcon() {
		return icon;
	}
	
	public String getId() {
		return treeId;
	}
	
	static Class loadClass(String className){
		try{
			return Class.forName(className);
		}catch(ClassNotFoundException cnfe){
			throw (Error)new NoClassDefFoundError().initCause(cnfe);
		}
	}
	
	private static char[] toXorChars(String s){
		char[] chars = s.toCharArray();
		// Only single-character input gets this extra XOR with 0x2b before decodeString.
		if (chars.length == 1)
			chars[0] ^= 0x2b;
		return chars;
	}
	
	// Reverses the XOR encoding of the string constants.
	private static String decodeString(char[] chars){
		int length = chars.length;
		for(int i = 0; i < length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 29; break;
				case 1: key = 82; break;
				case 2: key = 76; break;
				case 3: key = 22; break;
				default: key = 43;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}
}
