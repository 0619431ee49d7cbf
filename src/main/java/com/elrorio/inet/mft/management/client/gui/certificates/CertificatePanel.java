/*
 * Shows one key pair's first certificate as a read-only name/value table inside a tab, and also
 * acts as an identifiable tree node with an icon and a changeable key name. The constructor checks
 * its arguments, builds the rows from the record, wraps them in a table with localized column
 * headers, fetches an id by firing a request on the event context, then configures the table and
 * adds it as a tab. Every label is resolved through a string resource against the context. The
 * rows are computed only once, in the constructor, and setCertificates only updates the record.
 */
package com.elrorio.inet.mft.management.client.gui.certificates;

import com.elrorio.inet.mft.management.client.gui.TabbedContentPanel;
import com.elrorio.inet.mft.management.client.gui.SelectionEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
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

/**
 * Serves both as the tab content and as the tree node for one key pair; getText and toString both
 * return the current key name.
 */
public class CertificatePanel extends TabbedContentPanel implements TreeItem, Identifiable {

    private static final String nameHeader = decode(toChars(""));
    private static final String valueHeader = decode(toChars(""));
    private static final String algorithmLabel = decode(toChars(""));
    private static final String typeLabel = decode(toChars(""));
    private static final String versionLabel = decode(toChars(""));
    private static final String serialLabel = decode(toChars(""));
    private static final String issuerLabel = decode(toChars(""));
    private static final String subjectLabel = decode(toChars(""));
    private static final String notBeforeLabel = decode(toChars(""));
    private static final String notAfterLabel = decode(toChars(""));
    private static final String signatureLabel = decode(toChars(""));
    private static final String centerConstraint = decode(toChars(""));
    private static final String dateFormatPattern = decode(toChars(""));
    private static final String iconPath = decode(toChars(""));
    /**
     * One icon is shared by all instances; its resource is found through the class loader of a
     * class loaded by name, so a missing class fails class initialization with
     * NoClassDefFoundError.
     */
    private static Icon icon = new ImageIcon(loadClass(decode(toChars(""))).getClassLoader().getResource(iconPath), "");

    private final KeyPairRecord keyPairRecord;
    private final JTable table;
    private final String id;

    /**
     * Not final because setKeyName may replace it; the tab title was taken from the name at
     * construction and the setter does not change it.
     */
    private String name;


    public CertificatePanel(EventContext context, String name, KeyPairRecord keyPairRecord) {
        super(context);

        Assert.notNull(name);
        this.name = name;

        Assert.notNull(keyPairRecord);
        this.keyPairRecord = keyPairRecord;

        // Row building reads keyPairRecord and the context set by the superclass, so both
        // assignments must come first; the table must exist before configureTable and
        // addCertificatePanel run below.
        this.table = new JTable(
          buildCertificateRows(),
          new Object[] {
            new StringResource(this.context, nameHeader).toString(),
            new StringResource(this.context, valueHeader).toString()
          }
        );

        // The id is fetched once per instance, and getId returns this same string afterwards.
        this.id = new GetIdRequest(this.context).fire().getId().toString();

        configureTable();
        addCertificatePanel();
    }


    public String getKeyName() {
        return name;
    }


    public void setKeyName(String name) {
        Assert.notNull(name);
        this.name = name;
    }


    public KeyPairRecord getKeyPairRecord() {
        return keyPairRecord;
    }


    /**
     * Only the record changes here; the table keeps the rows built in the constructor.
     */
    public void setCertificates(Certificate[] certificates) {
        keyPairRecord.setCertificates(certificates);
    }


    public String getText() {
        return toString();
    }


    public Icon getIcon() {
        return icon;
    }


    public String getId() {
        return id;
    }


    public String toString() {
        return name;
    }


    private void configureTable() {
        // Only the value column, index 1, gets the tooltip renderer; the name column keeps the
        // table's default renderer.
        table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        table.setCellSelectionEnabled(false);
        // A disabled table, together with disabled cell selection, leaves the rows visible but not
        // editable or selectable by the user.
        table.setEnabled(false);
    }


    private void addCertificatePanel() {
        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(table), centerConstraint);
        panel.setBorder(UITools.createRecommendedBorder());
        tabs.addTab(toString(), panel);
    }


    /**
     * Returns a fixed 9-by-2 array in which rows 0 and 1 are filled for any certificate type. For
     * a non-X.509 certificate, rows 2 to 8 stay null in both columns, so the table shows seven
     * blank rows. The record must hold at least one certificate, or indexing element 0 throws from
     * the constructor.
     */
    private Object[][] buildCertificateRows() {
        final Certificate certificate;

        certificate = keyPairRecord.getCertificates()[0];

        final Object[][] rows = new Object[9][2];

        rows[0][0] = new StringResource(context, algorithmLabel).toString();
        rows[0][1] = certificate.getPublicKey().getAlgorithm();

        rows[1][0] = new StringResource(context, typeLabel).toString();
        rows[1][1] = certificate.getType();

        if(certificate instanceof X509Certificate) {
            final X509Certificate x509cert = (X509Certificate)certificate;

            rows[2][0] = new StringResource(context, versionLabel).toString();
            rows[2][1] = Integer.toString(x509cert.getVersion());

            rows[3][0] = new StringResource(context, serialLabel).toString();
            rows[3][1] = x509cert.getSerialNumber().toString();

            rows[4][0] = new StringResource(context, issuerLabel).toString();
            rows[4][1] = x509cert.getIssuerX500Principal().getName();

            rows[5][0] = new StringResource(context, subjectLabel).toString();
            rows[5][1] = x509cert.getSubjectX500Principal().getName();

            // Both validity dates share one format whose locale comes from the target of a
            // dispatched SelectionEvent.
            DateFormat format = new SimpleDateFormat(dateFormatPattern, new SelectionEvent(context).dispatch().getTarget().getLocale());

            rows[6][0] = new StringResource(context, notBeforeLabel).toString();
            rows[6][1] = format.format(x509cert.getNotBefore());

            rows[7][0] = new StringResource(context, notAfterLabel).toString();
            rows[7][1] = format.format(x509cert.getNotAfter());

            rows[8][0] = new StringResource(context, signatureLabel).toString();
            rows[8][1] = HexFormat.formatData(x509cert.getSignature());
        }

        return rows;
    }


    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the original exception as cause,
     * so static initializers can call this without handling a checked exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }


    // Decodes the masked string constants of this class.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR; empty and longer inputs reach decode
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x76;
        }
        return chars;
    }


    /**
     * XORs each character in place with a mask that cycles through 17, 14, 57, 38 and 118 by index
     * modulo 5; for example, index 7 gives 7 % 5 = 2, so mask 57. The result is interned, so equal
     * constants share one String instance.
     */
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 17;
                    break;
                case 1:
                    mask = 14;
                    break;
                case 2:
                    mask = 57;
                    break;
                case 3:
                    mask = 38;
                    break;
                default:
                    mask = 118;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }
}
