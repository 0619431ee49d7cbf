/*
 * Swing panel that shows each key pair of a KeyPairMap as a CertificatePanel in a tree navigation
 * pane, above two rows of action buttons. The panels list mirrors the CertificatePanels added to
 * the pane. getKeyPairMap and hasAlias read that list, and addPanel and removePanel update the
 * list and the pane together. Each action is given this panel so that it can read the selection
 * and add or remove panels. titleKey supplies toString, and layoutKeys hold the two BorderLayout
 * positions.
 */
package com.elrorio.inet.mft.management.client.gui.certificates;

import com.elrorio.inet.mft.management.client.gui.ActionButton;
import com.elrorio.util.Assert;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class KeyStorePanel extends JPanel {

    private static final String titleKey;
    private final EventContext context;
    /**
     * A separate CommonEventContext built on context, passed only to the ActionButton.
     */
    private final EventContext actionContext;
    private final TreeNavigationPane navigationPane;
    /**
     * CertificatePanel instances in the order they were added.
     */
    private final List panels;
    private final Action importAction;
    private final Action certImportAction;
    private final Action exportAction;
    private final Action generateAction;
    private final Action removeAction;
    private final JButton actionButton;
    public static boolean loopBreak = false;
    public static boolean skipRetry;

    static {
        titleKey = xorDecode(xorChars(""));
        layoutKeys = new String[]{xorDecode(xorChars("")), xorDecode(xorChars(""))};
    }

    public KeyStorePanel(EventContext context, KeyPairMap map) {
        // Only context is checked; a null map fails later, in loadMap.
        Assert.notNull(context);

        this.context = context;
        this.actionContext = new CommonEventContext(this.context);
        this.navigationPane = new TreeNavigationPane(new KeyRingTreeItem(context));
        this.panels = new ArrayList();
        // The actions and the button are created before loadMap and layoutPanel, because
        // createButtons wraps them in buttons.
        this.importAction = new ImportCertificateAction(this.context, this);
        this.certImportAction = new CertificateImportAction(this.context, this);
        this.exportAction = new ExportCertificateAction(this.context, this);
        this.generateAction = new GenerateCertificateAction(this.context, this);
        this.removeAction = new RemoveCertificateAction(this.context, this);
        this.actionButton = new ActionButton(this.context, actionContext, this);

        loadMap(map);

        layoutPanel();
    }

    /**
     * Builds a new map on each call from the current name and record of every panel, in list
     * order.
     */
    public KeyPairMap getKeyPairMap() {
        KeyPairMap keyPairMap = new KeyPairMap();

        for (int i = 0, end = panels.size(); i < end; i++) {
            CertificatePanel panel = (CertificatePanel) panels.get(i);

            keyPairMap.set(panel.getKeyName(), panel.getKeyPairRecord());

            if (loopBreak) {
                break;
            }
        }

        return keyPairMap;
    }

    public boolean hasAlias(String alias) {
        for (int i = 0, end = panels.size(); i < end; i++) {
            CertificatePanel panel = (CertificatePanel) panels.get(i);

            // Linear, case-sensitive comparison against each panel's current key name.
            if (panel.getKeyName().equals(alias)) {
                return true;
            }

            if (loopBreak) {
                break;
            }
        }

        return false;
    }

    public CertificatePanel getSelectedPanel() {
        JComponent component = navigationPane.getSelectedComponent();

        // Null when the selection is not a CertificatePanel, such as the root item or no selection
        // at all.
        return (component instanceof CertificatePanel ? (CertificatePanel) component : null);
    }

    /**
     * New panels go directly under the root, and the list keeps the same order as the additions.
     */
    public void addPanel(CertificatePanel panel) {
        navigationPane.addComponent(navigationPane.getRootComponent(), panel);
        panels.add(panel);
    }

    public void removePanel(CertificatePanel panel) {
        panels.remove(panel);
        navigationPane.removeComponent(panel);
    }

    public String toString() {
        return new StringResource(context, titleKey).toString();
    }

    /**
     * Panels are created in the order that map.getAliases returns the aliases.
     */
    private void loadMap(KeyPairMap map) {
        String[] aliases = map.getAliases();

        for (int i = 0; i < aliases.length; i++) {
            String alias = aliases[i];
            KeyPairRecord pair = map.get(alias);

            addPanel(new CertificatePanel(context, alias, pair));

            if (loopBreak) {
                break;
            }
        }
    }

    private void layoutPanel() {
        // A vertical gap of 12 separates the navigation pane from the buttons.
        setLayout(new BorderLayout(0, 12));
        add(navigationPane, layoutKeys[0]);
        add(createButtons(), layoutKeys[1]);
        setBorder(UITools.createRecommendedBorder());
    }

    private JPanel createButtons() {
        JButton importButton = new JButton(importAction);
        JButton certificateButton = new JButton(certImportAction);
        JButton exportButton = new JButton(exportAction);
        JButton generateButton = new JButton(generateAction);
        JButton removeButton = new JButton(removeAction);

        // All six buttons go through margin and width sizing together, so both rows end up with
        // equal button widths.
        JButton[] buttons = new JButton[]{importButton, certificateButton, exportButton, generateButton, actionButton,
                removeButton};

        UITools.setRecommendedMargin(buttons);
        UITools.makeSameWidth(buttons);

        StandardPanel panel = new StandardPanel();

        // The first row holds generate, certificate import and the action button; the second holds
        // import, export and remove.
        panel.addButtons(new JButton[]{generateButton, certificateButton, actionButton});
        panel.addButtons(new JButton[]{importButton, exportButton, removeButton});

        // A left-aligned FlowLayout without gaps keeps the button panel at its preferred size, at
        // the left edge.
        JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

        buttonPane.add(panel);

        return buttonPane;
    }

    /**
     * Turns the text into a char array; for a single-character text, that character is first XORed
     * with 37.
     */
    final private static char[] xorChars(String s) {
        char[] myBuffer = s.toCharArray();
        if (myBuffer.length == 1) {
            myBuffer[0] ^= 37;
        }
        return myBuffer;
    }

    // Decodes a string XORed with a rotating five-value key.
    final private static String xorDecode(char[] s) {
        int length = s.length;
        char[] myBuffer = s;

        // The key cycles through five values by index; for example, index 6 gives 6 % 5 = 1 and
        // key 45.
        for (int i = 0, end = length; i < end; i++) {
            char ch = myBuffer[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 37;
            }
            myBuffer[i] = (char) (ch ^ key);
        }

        return new String(myBuffer).intern();
    }

    /**
     * Assigned in the static block above; Java allows that block to assign this field before its
     * declaration.
     */
    private static final String[] layoutKeys;
}
