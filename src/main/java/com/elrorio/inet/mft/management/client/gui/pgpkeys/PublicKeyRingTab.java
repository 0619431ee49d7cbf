/*
 * A tree item and tab that shows a read-only summary of one public key ring under a name given by
 * the caller. The constructor checks both arguments, then builds a five-row, two-column table
 * whose first value is the key's algorithm. Next it obtains an id from the event context, and last
 * it locks the table and places it in a tab titled with the name. This order is required because
 * createTableData reads keyRing and addTab reads name through toString.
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

import org.bouncycastle.openpgp.PGPPublicKeyRing;

public class PublicKeyRingTab extends TabbedContentPanel implements TreeItem, Identifiable {

	/**
	 * Shared by all instances and loaded at class initialization, using the class from loadClass
	 * to look up the resource.
	 */
	private static Icon ICON = new ImageIcon(loadClass(xorToString(xorChars(""))).getResource(xorToString(xorChars(""))), "");

	private final String name;
	private final PGPPublicKeyRing keyRing;
	private final JTable detailsTable;
	private final String id;

	public PublicKeyRingTab(EventContext context, String name, PGPPublicKeyRing keyRing) {
		super(context);

		Assert.notNull(name);
		this.name = name;

		Assert.notNull(keyRing);
		this.keyRing = keyRing;

		// createTableData runs here, so keyRing must already be assigned. The column headers are
		// localized from STRINGS[1] and then STRINGS[0].
		detailsTable = new JTable(createTableData(),  new Object[] {
				new StringResource(this.context, STRINGS[1]).toString(),
				new StringResource(this.context, STRINGS[0]).toString()
		});

		id = new GetIdRequest(this.context).fire().getId().toString();

		// configureTable addresses column 1, so it must run after the two-column table exists and
		// before addTab shows it.
		configureTable();
		addTab();
	}

	public String getKeyName() {
		return name;
	}

	public PGPPublicKeyRing getKeyRing() {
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
		// Column 1 holds the values and gets a tooltip renderer. The table is disabled, so its
		// cells can be neither edited nor selected, even though single selection is set.
		detailsTable.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
		detailsTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		detailsTable.getTableHeader().setReorderingAllowed(false);
		detailsTable.setCellSelectionEnabled(false);
		detailsTable.setEnabled(false);
	}

	private void addTab() {
		JPanel panel = new JPanel(new BorderLayout());
		// The constraint is a BorderLayout position taken from STRINGS.
		panel.add(new JScrollPane(detailsTable), STRINGS[2]);
		panel.setBorder(UITools.createRecommendedBorder());

		// The tab title is toString(), which returns the name checked in the constructor.
		tabs.addTab(toString(), panel);
	}

	/**
	 * Row captions are localized through StringResource, but the values in rows 1 to 4 are STRINGS
	 * entries used as they are, with rows 1 and 4 sharing one and rows 2 and 3 another. Only row 0
	 * is read from the key.
	 */
	private Object[][] createTableData() {
		Object[][] data = new Object[5][2];
		data[0][0] = new StringResource(context, STRINGS[7]).toString();
		data[0][1] = getKeyAlgorithm();

		data[1][0] = new StringResource(context, STRINGS[9]).toString();
		data[1][1] = STRINGS[8];

		data[2][0] = new StringResource(context, STRINGS[6]).toString();
		data[2][1] = STRINGS[5];

		data[3][0] = new StringResource(context, STRINGS[4]).toString();
		data[3][1] = STRINGS[5];

		data[4][0] = new StringResource(context, STRINGS[3]).toString();
		data[4][1] = STRINGS[8];

		return data;
	}

	/**
	 * Converts the ring's first public key with getKey and returns that key's algorithm name. Any
	 * exception is logged as a warning and an empty string is returned, so a key that cannot be
	 * converted still yields a table.
	 */
	private String getKeyAlgorithm() {
		try {
			return keyRing.getPublicKey().getKey(STRINGS[11]).getAlgorithm();
		} catch (Exception e) {
			Logger.getLogger(STRINGS[12]).log(Level.WARNING, STRINGS[10], e);
			return "";
		}
	}

    /**
     * Thirteen entries, used by index in the methods above and built once at class initialization.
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

            xorToString(xorChars("")),
    };

    static Class loadedClass;

    /**
     * Resolves the named class on the first call and caches it, returning the cached class
     * whatever name is passed later. A missing class becomes NoClassDefFoundError, with the
     * original exception as its cause.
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
		final char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 62;
		}

		return chars;
	}

	private static String xorToString(final char[] chars) {
		for(int i = 0, len = chars.length; i < len; i++) {
			// The key cycles by index modulo 5 through 110, 4, 22, 66 and 62. A one-character
			// input is XORed with 62 in xorChars and then with 110 here.
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 110 : i % 5 == 1 ? 4 : i % 5 == 2 ? 22 : i % 5 == 3 ? 66 : 62));
		}
		return new String(chars).intern();
	}

}
