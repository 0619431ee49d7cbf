/*
 * Edits an HTTP service descriptor through two check boxes, one for HTTP access and one for HTTPS
 * access. setService copies the descriptor's two flags into the boxes. getService builds a fresh
 * HttpServiceDescriptor from their current state, so edits reach the caller only when it reads the
 * service back. The boxes sit in a scrolling MigLayout panel, next to a button panel, inside a
 * BorderLayout. reload does nothing, and isCorrect accepts any combination of the two flags.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

final class HttpServicePanel extends ContextPanel
        implements ServiceEditor {

    /**
     * Reflects the HTTP-allowed flag of the descriptor.
     */
    private final JCheckBox httpCheckBox = new JCheckBox();

    /**
     * Reflects the HTTPS-allowed flag of the descriptor.
     */
    private final JCheckBox httpsCheckBox = new JCheckBox();

    /**
     * Labels and layout strings. messages[0] is both the HTTP box label and the toString text, and
     * messages[6] is the cell constraint shared by both boxes.
     */
    private static final String[] messages =
            {
                    decode(prepare("")),
                    decode(prepare("")),
                    decode(prepare("")),
                    decode(prepare("")),
                    decode(prepare("")),
                    decode(prepare("")),
                    decode(prepare(""))
            };

    public HttpServicePanel(EventContext context) {
        super(context);
        initCheckBoxes();
        layoutPanel();
    }

    /**
     * Builds the panel, then loads the given descriptor's flags into the boxes.
     */
    public HttpServicePanel(EventContext context, HttpServiceDescriptor service) {
        this(context);
        setService(service);
    }

    /**
     * setService casts without checking, so callers must confirm with accepts that a descriptor is
     * an HttpServiceDescriptor before passing it in.
     */
    public boolean accepts(ServiceDescriptor service) {
        return (service instanceof HttpServiceDescriptor);
    }

    public ServiceDescriptor getService() {
        return new HttpServiceDescriptor(httpCheckBox.isSelected(), httpsCheckBox.isSelected());
    }

    public void setService(ServiceDescriptor service) {
        HttpServiceDescriptor httpServiceDescriptor = (HttpServiceDescriptor) service;
        httpCheckBox.setSelected(httpServiceDescriptor.getHttpAllowed());
        httpsCheckBox.setSelected(httpServiceDescriptor.getHttpsAllowed());
    }

    public void reload() {}

    public boolean isCorrect() {
        return true;
    }

    /**
     * Returns the same text as the HTTP box label, so any list that shows this editor shows that
     * label.
     */
    public String toString() {
        return messages[0];
    }

    private void initCheckBoxes() {
        httpCheckBox.setText(messages[0]);
        httpsCheckBox.setText(messages[1]);
    }

    private void layoutPanel() {
        setLayout(new BorderLayout());
        // messages[3] and messages[2] are the BorderLayout constraints for the scrolling check-box
        // panel and the button panel.
        add(new JScrollPane(createCheckBoxPanel()), messages[3]);
        add(createButtonPanel(), messages[2]);
    }

    private JPanel createCheckBoxPanel() {
        // Empty layout constraints; messages[4] and messages[5] are the MigLayout column and row
        // constraints.
        JPanel panel = new JPanel(new MigLayout("",
                                                messages[4],
                                                messages[5]));
        panel.add(httpCheckBox, messages[6]);
        panel.add(httpsCheckBox, messages[6]);
        return panel;
    }

    private JPanel createButtonPanel() {
        // Built from an empty button array, so the panel holds no buttons.
        return UITools.createButtonsPanel(new JButton[0],
                                  2);
    }

    private static char[] prepare(String s) {
        char[] chs = s.toCharArray();
        if (chs.length == 1) chs[0] ^= 115 & 0xFF;
        return chs;
    }

    // Restores a masked string constant.
    private static String decode(char[] chs) {
        // Each character is XORed with one of five keys, chosen by its index modulo 5, and the
        // result is interned.
        for (int i = 0, sz = chs.length; i < sz; i++) {
            switch (i % 5) {
                case 0: chs[i] = (char)(chs[i] ^ '\177');
                break;
                case 1: chs[i] = (char)(chs[i] ^ 123);
                break;
                case 2: chs[i] = (char)(chs[i] ^ '^');
                break;
                case 3: chs[i] = (char)(chs[i] ^ '3');
                break;
                default: chs[i] = (char)(chs[i] ^ 115);
            }
        }
        return new String(chs).intern();
    }

}
