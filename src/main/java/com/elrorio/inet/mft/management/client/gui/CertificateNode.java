/*
 * Shows one keystore certificate under its alias, both as a tree node and as tab content. The
 * constructor stores the alias and record, builds a read-only two-column name/value table from the
 * certificate, takes an id by firing a GetIdRequest on the event context, and adds one tab, titled
 * with the alias, that holds the scrolled table. Localisation keys, the date pattern, the layout
 * constraint and the icon are computed once in the static initializer and shared by every
 * instance.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

class CertificateNode extends TabbedContentPanel
        implements Item, TreeItem, Identifiable {

    /**
     * Display name returned by getName, getText and toString, and used as the tab title.
     */
    private final String alias;
    private final CertificateRecord record;

    private final JTable table;

    /**
     * Fetched once at construction; getId returns the same value for the life of the node.
     */
    private final String requestId;

    private static final String PUBLIC_KEY_ALGORITHM_KEY;
    private static final String TYPE_KEY;
    private static final String VERSION_KEY;
    private static final String SERIAL_NUMBER_KEY;
    private static final String ISSUER_KEY;
    private static final String SUBJECT_KEY;
    private static final String VALID_FROM_KEY;
    private static final String VALID_TO_KEY;
    private static final String SIGNATURE_KEY;
    private static final String DATE_PATTERN;
    private static final String NAME_COLUMN_KEY;
    private static final String VALUE_COLUMN_KEY;

    /**
     * Shared by all nodes; loaded in the static block from a resource located through
     * resourceClass.
     */
    private static Icon icon;

    public CertificateNode(EventContext context, String alias, CertificateRecord record) {
        super(context);

        Assert.notNull(alias);
        this.alias = alias;
        Assert.notNull(record);
        this.record = record;
        // Rows are built before configureTable runs, so the column model already has column 1 when
        // its renderer is set.
        table = new JTable(buildRows(), new Object[]{new StringResource(this.context, NAME_COLUMN_KEY).toString(), new StringResource(this.context, VALUE_COLUMN_KEY).toString()});
        // Fires the request through the event context and keeps the returned id as a string.
        requestId = new GetIdRequest(this.context).fire().getId().toString();

        configureTable();
        addTab();
    }

    public String getName() {
        return alias;
    }

    public PublicKey getPublicKey() {
        return record.getPublicKey();
    }

    public CertificateRecord getRecord() {
        return record;
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getId() {
        return requestId;
    }

    public String toString() {
        return alias;
    }

    private void configureTable() {
        // Values sit in column 1, and only that column gets the tooltip renderer.
        table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        table.setCellSelectionEnabled(false);
        // Disabling the table makes it display-only: rows cannot be selected or edited, whatever
        // selection mode is set above.
        table.setEnabled(false);
    }

    private void addTab() {
        JPanel panel = new JPanel(new BorderLayout());
        // centerConstraint is the class-level BorderLayout constraint computed at class load.
        panel.add(new JScrollPane(table), centerConstraint);
        panel.setBorder(UITools.createRecommendedBorder());

        // tabs is inherited from TabbedContentPanel.
        tabs.addTab(toString(), panel);
    }

    private Object[][] buildRows() {
        // Nine rows are always allocated. Rows 0 and 1 (key algorithm and certificate type) are
        // filled for every certificate; rows 2 to 8 stay null unless the certificate is an
        // X509Certificate.
        Object[][] data = new Object[9][2];
        Certificate certificate = record.getCertificate();

        data[0][0] = new StringResource(context, PUBLIC_KEY_ALGORITHM_KEY).toString();
        data[0][1] = record.getPublicKey().getAlgorithm();

        data[1][0] = new StringResource(context, TYPE_KEY).toString();
        data[1][1] = certificate.getType();

        if (certificate instanceof X509Certificate) {
            X509Certificate x509Certificate = (X509Certificate) certificate;

            data[2][0] = new StringResource(context, VERSION_KEY).toString();
            // getVersion yields the X.509 version number, for example 3 for a v3 certificate,
            // shown as the string "3".
            data[2][1] = Integer.toString(x509Certificate.getVersion());

            data[3][0] = new StringResource(context, SERIAL_NUMBER_KEY).toString();
            data[3][1] = x509Certificate.getSerialNumber().toString();

            data[4][0] = new StringResource(context, ISSUER_KEY).toString();
            // X500Principal.getName returns the distinguished name in RFC 2253 form.
            data[4][1] = x509Certificate.getIssuerX500Principal().getName();

            data[5][0] = new StringResource(context, SUBJECT_KEY).toString();
            data[5][1] = x509Certificate.getSubjectX500Principal().getName();

            // The locale comes from the target of a dispatched SelectionEvent, so both validity
            // dates use the class pattern in that target's locale; one formatter serves both
            // dates.
            DateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN, new SelectionEvent(context)
                                                                             .dispatch().getTarget().getLocale());
            data[6][0] = new StringResource(context, VALID_FROM_KEY).toString();
            data[6][1] = dateFormat.format(x509Certificate.getNotBefore());

            data[7][0] = new StringResource(context, VALID_TO_KEY).toString();
            data[7][1] = dateFormat.format(x509Certificate.getNotAfter());

            data[8][0] = new StringResource(context, SIGNATURE_KEY).toString();
            // HexFormat.formatData renders the raw signature bytes as the displayed value.
            data[8][1] = HexFormat.formatData(x509Certificate.getSignature());
        }

        return data;
    }

    /**
     * Cached result of loadClass, filled lazily the first time the static block needs it.
     */
    static Class resourceClass;

    /**
     * Wraps Class.forName and rethrows a missing class as NoClassDefFoundError with the original
     * exception as its cause, so the failure surfaces as an Error during class initialization.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }

    /**
     * Field initializers run in textual order, so this is set before the static block below
     * executes.
     */
    private static final String centerConstraint = decodeString(toXorChars(""));

    // Decodes the obfuscated string constants.
    private static char[] toXorChars(String source) {
        // Returns the input's chars; a single-character input is XORed with a fixed character, and
        // longer or empty input is returned unchanged.
        char[] chars = source.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ '`');
        return chars;
    }

    private static String decodeString(char[] chars) {
        char[] ds = chars;
        // Each char is XORed with a key picked by position modulo 5, so position 5 reuses the key
        // of position 0; interning makes equal results share one instance.
        for (int i = 0, l = ds.length; i < l; i++)
            ds[i] = (char) (ds[i] ^ ((i % 5 == 0) ? 1 : ((i % 5 == 1) ? 69 : ((i % 5 == 2) ? 44 : ((i % 5 == 3) ? 98 : 96)))));
        return (new String(ds)).intern();
    }

    static {
        // Every key is final without an initializer, so each must be assigned exactly once here.
        NAME_COLUMN_KEY = decodeString(toXorChars(""));
        SUBJECT_KEY = decodeString(toXorChars(""));
        SERIAL_NUMBER_KEY = decodeString(toXorChars(""));
        VALID_FROM_KEY = decodeString(toXorChars(""));
        TYPE_KEY = decodeString(toXorChars(""));
        PUBLIC_KEY_ALGORITHM_KEY = decodeString(toXorChars(""));
        VERSION_KEY = decodeString(toXorChars(""));
        DATE_PATTERN = decodeString(toXorChars(""));
        ISSUER_KEY = decodeString(toXorChars(""));
        VALID_TO_KEY = decodeString(toXorChars(""));
        SIGNATURE_KEY = decodeString(toXorChars(""));
        VALUE_COLUMN_KEY = decodeString(toXorChars(""));
        // The icon URL is resolved with getResource on resourceClass, loading that class on first
        // use, and the icon gets an empty description.
        icon = new ImageIcon((resourceClass == null ? (resourceClass = loadClass(decodeString(toXorChars(""))))
                              : resourceClass).getResource(decodeString(toXorChars(""))), "");
    }
}
