/*
 * A tree item and tab that shows a read-only summary of one secret key ring under a name given by
 * the caller. The constructor checks both arguments and builds a five-row, two-column table whose
 * first value is the algorithm of the ring's public key. It then obtains an id from the event
 * context, configures the table and places it in a tab titled with the name. keyRing must be
 * assigned before the table is built, and name before the tab is added.
 */
package com.elrorio.inet.mft.management.client.gui.pgpkeys;

import com.elrorio.inet.mft.management.client.gui.TabbedContentPanel;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class SecretKeyRingTab extends TabbedContentPanel implements TreeItem, Identifiable {

	/**
	 * Shared by all instances and loaded at class initialization, using the class from loadClass
	 * to find the resource.
	 */
	private static Icon ICON = new ImageIcon(loadClass(xorToString(xorChars(""))).getResource(xorToString(xorChars(""))), "");

	private final String name;
	private final PGPSecretKeyRing keyRing;
	private final JTable detailsTable;
	private final String id;

	public SecretKeyRingTab(EventContext context, String name, PGPSecretKeyRing keyRing) {
		super(context);
		Assert.notNull(name);
		this.name = name;

		Assert.notNull(keyRing);
		this.keyRing = keyRing;

		// createTableData runs here and reads keyRing, which is already assigned. The headers are
		// localized from STRINGS[2] and then STRINGS[1].
		detailsTable = new JTable(
				createTableData(),
				new Object[] { new StringResource(this.context, STRINGS[2]).toString(), new StringResource(this.context, STRINGS[1]).toString() }
		);
		id = new GetIdRequest(this.context).fire().getId().toString();

		configureTable();
		addTab();
	}

	public String getKeyName() {
		return name;
	}

	public PGPSecretKeyRing getKeyRing() {
		return keyRing;
	}

	public String getText() {
		return toString();
	}

	public Icon getIcon() {
		return ICON;
	}

	public String getId() {
		return id;
	}

	public String toString() {
		return name;
	}

	private void configureTable() {
		// Column 1 holds the values and gets a tooltip renderer. Disabling the table keeps every
		// cell from being edited or selected.
		detailsTable.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
		detailsTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		detailsTable.getTableHeader().setReorderingAllowed(false);
		detailsTable.setCellSelectionEnabled(false);
		detailsTable.setEnabled(false);
	}

	private void addTab() {
		JPanel panel = new JPanel(new BorderLayout());
		// The constraint is a BorderLayout position taken from STRINGS.
		panel.add(new JScrollPane(detailsTable), STRINGS[0]);
		panel.setBorder(UITools.createRecommendedBorder());

		// The tab title comes from toString(), which returns the name.
		tabs.addTab(toString(), panel);
	}

	/**
	 * Captions are localized through StringResource, but rows 1 to 4 all take the same raw entry,
	 * STRINGS[7], as their value. Only row 0 is read from the key.
	 */
	private Object[][] createTableData() {
		Object[][] data = new Object[5][2];
		data[0][0] = new StringResource(context, STRINGS[10]).toString();
		data[0][1] = getKeyAlgorithm();

		data[1][0] = new StringResource(context, STRINGS[8]).toString();
		data[1][1] = STRINGS[7];

		data[2][0] = new StringResource(context, STRINGS[6]).toString();
		data[2][1] = STRINGS[7];

		data[3][0] = new StringResource(context, STRINGS[11]).toString();
		data[3][1] = STRINGS[7];

		data[4][0] = new StringResource(context, STRINGS[9]).toString();
		data[4][1] = STRINGS[7];
		return data;
	}

	/**
	 * Takes the public key stored in the secret ring, converts it with getKey and returns its
	 * algorithm name. Any exception is logged as a warning and an empty string is returned instead
	 * of failing construction.
	 */
	private String getKeyAlgorithm() {
		try {
			return keyRing.getPublicKey().getKey(STRINGS[5]).getAlgorithm();
		} catch (Exception e) {
			Logger.getLogger(STRINGS[4]).log(Level.WARNING, STRINGS[3], e);
			return "";
		}
	}

	/**
	 * Twelve entries, used by index in the methods above and built once at class initialization.
	 */
	private static final String[] STRINGS = {
			xorToString(xorChars("")),

			xorToString(xorChars("")),
			xorToString(xorChars("")),
			xorToString(xorChars("")),

			xorToString(xorChars("")),
			xorToString(xorChars("")),

			xorToString(xorChars("")),
			xorToString(xorChars("")),
			xorToString(xorChars("")),

			xorToString(xorChars("")),
			xorToString(xorChars("")),
			xorToString(xorChars("")),
	};

    static Class loadedClass;

    /**
     * Resolves the named class on the first call only, then returns that cached class for any
     * name. A missing class is rethrown as NoClassDefFoundError, with its cause attached.
     */
    static Class loadClass(final String className) {
        try {
            if (loadedClass == null) loadedClass = Class.forName(className);
            return loadedClass;
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

	// Decodes an obfuscated string constant.
	private static char[] xorChars(final String str) {
		// toCharArray gives a fresh array for xorToString to change in place. A one-character
		// input is first XORed with 22.
		final char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 22;
		}

		return chars;
	}

	private static String xorToString(final char[] chars) {
		for(int i = 0, len = chars.length; i < len; i++) {
			// The key cycles by index modulo 5 through 52, 52, 57, 15 and 22. For example, index 2
			// uses 57 and index 4 uses 22.
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 52 : i % 5 == 1 ? 52 : i % 5 == 2 ? 57 : i % 5 == 3 ? 15 : 22));
		}
		return new String(chars).intern();
	}

}
