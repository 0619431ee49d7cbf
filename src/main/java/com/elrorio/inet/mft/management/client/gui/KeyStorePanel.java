/*
 * Shows the certificates and public keys of a key store as items in a TreeNavigationPane, with
 * four action buttons. Two lists mirror the pane's children by kind: the add methods put an entry
 * into the pane and its list, removeEntry takes it out of both, and getCertificateMap and
 * getPublicKeyMap build fresh maps from the lists on each call. The panel passes itself to each
 * action so they can read the selection and change the entries. The public static loopBreakFlag,
 * also read by ExportKeyAction, makes each loop here stop after its first element when nonzero.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.keystore.PublicKeyRecord;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class KeyStorePanel extends JPanel {

    private static final String titleKey = decodeString(toKeyChars(""));
    private final EventContext context;
    /**
     * Stored as given after a null check; getExtraArgs returns this same array, not a copy.
     */
    private final String[] extraArgs;
    private final TreeNavigationPane navigationPane;
    private final List certificateEntries;
    private final List publicKeyEntries;
    private final Action newAction;
    private final Action exportAction;
    private final Action deleteAction;
    private final Action renameAction;
    /**
     * Shared mutable state; when nonzero, containsAlias, both map builders and loadEntries handle
     * at most one element per list.
     */
    public static int loopBreakFlag;
    private static final String[] labels = {
            decodeString(toKeyChars("")),
            decodeString(toKeyChars(""))
    };

    public KeyStorePanel(EventContext eventContext, CertificateMap certificates, PublicKeyMap publicKeys, String[] extraArgs) {
        Assert.notNull(eventContext);
        this.context = eventContext;
        Assert.notNull(extraArgs);
        this.extraArgs = extraArgs;
        this.navigationPane = new TreeNavigationPane(new ResourceTreeItem(this.context));
        this.certificateEntries = new ArrayList();
        this.publicKeyEntries = new ArrayList();
        // Actions are built before loadEntries and layoutComponents because the buttons panel
        // wraps them; they get a reference to this panel while it is still being constructed.
        this.newAction = new ImportKeyAction(this.context, this);
        this.exportAction = new ExportKeyAction(this.context, this);
        this.deleteAction = new KeyPairExportAction(this.context, this);
        this.renameAction = new RemoveItemAction(this.context, this);
        this.loadEntries(certificates, publicKeys);
        this.layoutComponents();
    }

    public String[] getExtraArgs() {
        return this.extraArgs;
    }

    /**
     * Compares against each item's toString, while the map builders key by getName; a match in
     * either list returns true.
     */
    public boolean containsAlias(String alias) {
        boolean flag = loopBreakFlag !=0;
        int i;

        for(i = 0; i < this.certificateEntries.size(); ++i) {
            if(((CertificateNode)this.certificateEntries.get(i)).toString().equals(alias)) {
                return true;
            }
            if(flag)
                break;
        }

        for(i = 0; i < this.publicKeyEntries.size(); ++i) {
            if(((PublicKeyRecordPanel) this.publicKeyEntries.get(i)).toString().equals(alias)) {
                return true;
            }
            if(flag)
                break;
        }

        return false;
    }

    public CertificateMap getCertificateMap() {
        boolean flag = loopBreakFlag !=0;

        // A new map is built on every call from the names and stored records of the certificate
        // list.
        CertificateMap certificates = new CertificateMap();

        for(int i = 0; i < this.certificateEntries.size(); ++i) {
            CertificateNode entry = (CertificateNode)this.certificateEntries.get(i);
            certificates.set(entry.getName(), entry.getRecord());
            if(flag)
                break;
        }

        return certificates;
    }

    public PublicKeyMap getPublicKeyMap() {
        boolean flag = loopBreakFlag !=0;

        PublicKeyMap publicKeys = new PublicKeyMap();

        for(int i = 0; i < this.publicKeyEntries.size(); ++i) {
            PublicKeyRecordPanel entry = (PublicKeyRecordPanel)this.publicKeyEntries.get(i);
            publicKeys.set(entry.getName(), entry.getPublicKeyRecord());
            if(flag)
                break;
        }

        return publicKeys;
    }

    public Item getSelectedEntry() {
        JComponent selectedComponent = this.navigationPane.getSelectedComponent();
        // instanceof is false for null, so an empty selection and a non-Item component both give
        // null.
        return selectedComponent instanceof Item?(Item)selectedComponent:null;
    }

    public void addCertificateEntry(CertificateNode certificateNode) {
        this.navigationPane.addComponent(this.navigationPane.getRootComponent(), certificateNode);
        this.certificateEntries.add(certificateNode);
    }

    public void addPublicKeyEntry(PublicKeyRecordPanel publicKeyNode) {
        this.navigationPane.addComponent(this.navigationPane.getRootComponent(), publicKeyNode);
        this.publicKeyEntries.add(publicKeyNode);
    }

    public void removeEntry(Item entry) {
        // No type check is needed: ArrayList.remove returns false when the entry is absent; the
        // cast below needs the entry to be a JComponent.
        this.certificateEntries.remove(entry);
        this.publicKeyEntries.remove(entry);
        this.navigationPane.removeComponent((JComponent)entry);
    }

    public String toString() {
        return (new StringResource(this.context, titleKey)).toString();
    }

    private void loadEntries(CertificateMap certificates, PublicKeyMap publicKeys) {
        boolean flag = loopBreakFlag !=0;

        // Entries are added in the order getAliases returns them, which becomes their order in the
        // pane and the lists.
        String[] aliases = certificates.getAliases();

        for(int i = 0; i < aliases.length; ++i) {
            String alias = aliases[i];
            CertificateRecord certificate = certificates.get(alias);
            this.addCertificateEntry(new CertificateNode(this.context, alias, certificate));
            if(flag)
                break;
        }

        aliases = publicKeys.getAliases();

        for(int i = 0; i < aliases.length; ++i) {
            String alias = aliases[i];
            PublicKeyRecord publicKey = publicKeys.get(alias);
            this.addPublicKeyEntry(new PublicKeyRecordPanel(this.context, alias, publicKey));
            if(flag)
                break;
        }

    }

    private void layoutComponents() {
        // A 12-pixel vertical gap and no horizontal gap; the decoded labels serve as the
        // BorderLayout constraints for the two children.
        this.setLayout(new BorderLayout(0, 12));
        this.add(navigationPane, labels[1]);
        this.add(createButtonsPanel(), labels[0]);
        this.setBorder(UITools.createRecommendedBorder());
    }

    private JPanel createButtonsPanel() {
        // Buttons appear in the order ImportKeyAction, ExportKeyAction, KeyPairExportAction,
        // RemoveItemAction.
        return UITools.createButtonsPanel(new JButton[]{
                new JButton(this.newAction),
                new JButton(this.exportAction),
                new JButton(this.deleteAction),
                new JButton(this.renameAction)
        }, 0);
    }

    // Inputs shorter than two chars get an extra XOR on their first char
    private static char[] toKeyChars(String key) {
        char[] chars = key.toCharArray();
        if(chars.length == 1) {
            // Example: a one-char input is XORed here with 27 and then with 23 at index 0 in
            // decodeString, a net XOR of 12.
            chars[0] ^= 27;
        }
        return chars;
    }

    // Decodes a string constant with a rotating five-key XOR
    private static String decodeString(char[] str) {
        // Overwrites the passed array in place; the key for index i is chosen by i % 5, so index 6
        // uses the second key, 4.
        char[] decoded = str;
        int len = str.length;

        for(int i = 0; i < len; ++i) {
            switch(i % 5) {
                case 0:
                    decoded[i] = (char)(decoded[i] ^ 23);
                    break;
                case 1:
                    decoded[i] = (char)(decoded[i] ^ 4);
                    break;
                case 2:
                    decoded[i] = (char)(decoded[i] ^ 42);
                    break;
                case 3:
                    decoded[i] = (char)(decoded[i] ^ 56);
                    break;
                default:
                    decoded[i] = (char)(decoded[i] ^ 27);
            }
        }

        return (new String(decoded)).intern();
    }
}
