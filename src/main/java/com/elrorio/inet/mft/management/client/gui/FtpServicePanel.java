/*
 * Edits the settings of an FTP service: host, port, type and key alias. setService copies a
 * descriptor into the fields, getService builds a new descriptor from their current values, and
 * isCorrect checks the form, reporting a failure through a notification. When no key aliases are
 * supplied, both the type and key alias combos are disabled and the type list is reduced to one
 * fixed entry.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class FtpServicePanel
    extends ContextPanel
    implements ServiceEditor {

    private static final int DEFAULT_PORT = 21;

    private final JLabel hostLabel = new MarkedLabel();
    private final JTextField hostField = new JTextField();
    private final JLabel portLabel = new MarkedLabel();
    /**
     * Port choices are limited to 1 through 65535 and start at 21.
     */
    private final PortSpinner portSpinner = new PortSpinner(1L, 65535L, DEFAULT_PORT);
    private final JLabel typeLabel = new JLabel();
    private final JComboBox typeCombo;
    private final JLabel keyAliasLabel;
    private final JComboBox keyAliasCombo;

    public FtpServicePanel(EventContext context, String[] keyAliases) {
        super(context);
        int state = EditorFlags.state;
        // With keyAliases empty, the combo gets a single fixed entry instead of the supported
        // types and is disabled just below.
        typeCombo = new JComboBox(keyAliases.length > 0 ? FtpServiceDescriptor.SUPPORTED_TYPES : new String[]{strings[0]});
        if (keyAliases.length == 0) typeCombo.setEnabled(false);
        keyAliasLabel = new JLabel();
        keyAliasCombo = new JComboBox(keyAliases);
        if (keyAliases.length == 0) keyAliasCombo.setEnabled(false);
        initLabels();
        layoutPanel();
        if (state != 0) {
            Event.counter++;
        }
    }

    /**
     * Delegates all building to the two-argument constructor before filling the fields from the
     * descriptor.
     */
    public FtpServicePanel(EventContext context, String[] keyAliases, FtpServiceDescriptor descriptor) {
        this(context, keyAliases);
        setService(descriptor);
    }

    /**
     * Callers can use this check before setService, whose cast fails for any other descriptor
     * type.
     */
    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof FtpServiceDescriptor;
    }

    public ServiceDescriptor getService() {
        // Creates a new descriptor on every call from whatever the fields hold; no validation
        // happens here, isCorrect is the separate check.
        return new FtpServiceDescriptor(hostField.getText(), portSpinner.getIntValue(), typeCombo.getSelectedItem().toString(), keyAliasCombo.getSelectedItem().toString());
    }

    public void setService(ServiceDescriptor descriptor) {
        FtpServiceDescriptor ftpServiceDescriptor = (FtpServiceDescriptor) descriptor;
        hostField.setText(ftpServiceDescriptor.getHost());
        portSpinner.setIntValue(ftpServiceDescriptor.getPort());
        typeCombo.setSelectedItem(ftpServiceDescriptor.getType());
        // A null key alias leaves the current selection unchanged; for these non-editable combos,
        // a value not in the list also leaves the selection as it was.
        if (ftpServiceDescriptor.getKeyAlias() != null) {
            keyAliasCombo.setSelectedItem(ftpServiceDescriptor.getKeyAlias());
        }
    }

    /**
     * Nothing is cached from outside, so there is nothing to reload.
     */
    public void reload() {
    }

    /**
     * Only the host field is checked; on failure the user sees the assertion's message and focus
     * moves to the offending component before false is returned.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(hostField, strings[7]);
            return true;
        } catch (VerificationException e) {
            new Notification(context, strings[8], e.getMessage()).show();
            e.getComponent().requestFocus();
        }
        return false;
    }

    public String toString() {
        return strings[9];
    }

    private void initLabels() {
        // Label texts are looked up through the context by resource key rather than set as literal
        // text.
        hostLabel.setText(new StringResource(context, strings[10]).toString());
        portLabel.setText(new StringResource(context, strings[12]).toString());
        typeLabel.setText(new StringResource(context, strings[11]).toString());
        keyAliasLabel.setText(new StringResource(context, strings[13]).toString());
    }

    private void layoutPanel() {
        setLayout(new BorderLayout());

        add(new JScrollPane(createFieldsPanel()), strings[5]);
        add(createButtonsPanel(), strings[6]);
    }

    private JPanel createFieldsPanel() {
        // MigLayout takes empty layout constraints here, with column and row constraints from the
        // string table.
        JPanel fieldsPanel = new JPanel(new MigLayout("", strings[4], strings[2]));
        fieldsPanel.add(hostLabel);
        fieldsPanel.add(hostField, strings[1]);
        fieldsPanel.add(portLabel);
        // Port and type share one component constraint, host has its own and key alias uses the
        // default.
        fieldsPanel.add(portSpinner, strings[3]);
        fieldsPanel.add(typeLabel);
        fieldsPanel.add(typeCombo, strings[3]);
        fieldsPanel.add(keyAliasLabel);
        fieldsPanel.add(keyAliasCombo);
        return fieldsPanel;
    }

    private JPanel createButtonsPanel() {
        // Produces a button panel with no buttons, created with the same gap argument that
        // DomainResourcesPanel uses for its button group.
        return UITools.createButtonsPanel(new JButton[0], 2);
    }


    private static final String[] strings = {
        decode(
            encode("")),
        decode(
            encode("")),
        decode(
            encode("")),
        decode(
            encode("")),
        decode(
            encode("")),
        decode(
            encode("")),
        decode(
            encode("")),
        decode(
            encode("")),
        decode(
            encode("")),
        decode(
            encode("")),
        decode(
            encode("")),
        decode(
            encode("")),
        decode(
            encode("")),
        decode(
            encode(""))};
    /**
     * Only a one-character input is altered here, by a single fixed XOR; longer input passes
     * through for decode to change in place.
     */
    private static char[] encode(String s){char[] oa = s.toCharArray();if(oa.length==1){oa[0]^=0x46;}return oa;}
    // XORs each character with a five-key cycle to restore the string constant
    private static String decode(char[] oa){for(int i=0,oal=oa.length;i<oal;i++){oa[i]^=(i%5)==0?0x24:(i%5)==1?0x5a:(i%5)==2?0x22:(i%5)==3?0x40:0x46;}return new String(oa).intern();}
}
