/*
 * Service editor for WebDAV with two check boxes for HTTP and HTTPS access. setService copies a
 * descriptor's two flags into the boxes, and getService builds a new WebDavServiceDescriptor from
 * their current state, so the panel keeps no descriptor of its own. Captions, layout constraints
 * and the panel title come from a strings table filled in the static block. That block runs before
 * any instance exists. reload does nothing and isCorrect always returns true, since any
 * combination of the two flags is accepted.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

final class WebDavServicePanel extends ContextPanel implements ServiceEditor {
    private final JCheckBox enabledCheckBox;
    private final JCheckBox httpsCheckBox;
    private static final String[] strings;

    /**
     * Both check boxes must exist before initComponents and layoutComponents run, since those two
     * methods label and place them.
     */
    public WebDavServicePanel(EventContext eventContext) {
        super(eventContext);
        this.enabledCheckBox = new JCheckBox();
        this.httpsCheckBox = new JCheckBox();
        initComponents();
        layoutComponents();
    }

    public WebDavServicePanel(EventContext eventContext, WebDavServiceDescriptor webDavServiceInfo) {
        // The delegating constructor builds the components first, so setService has boxes to fill.
        this(eventContext);
        setService(webDavServiceInfo);
    }

    public boolean accepts(ServiceDescriptor serviceInfo) {
        // Callers should check this before setService, which casts without checking.
        return serviceInfo instanceof WebDavServiceDescriptor;
    }

    public ServiceDescriptor getService() {
        // A new descriptor is built on every call; editing the boxes never changes the descriptor
        // passed to setService.
        return new WebDavServiceDescriptor(this.enabledCheckBox.isSelected(), this.httpsCheckBox.isSelected());
    }

    public void setService(ServiceDescriptor serviceInfo) {
        // A non-WebDAV descriptor throws ClassCastException here.
        WebDavServiceDescriptor webDavServiceInfo = (WebDavServiceDescriptor) serviceInfo;
        this.enabledCheckBox.setSelected(webDavServiceInfo.getHttpAllowed());
        this.httpsCheckBox.setSelected(webDavServiceInfo.getHttpsAllowed());
    }

    public void reload() {
    }

    public boolean isCorrect() {
        return true;
    }

    public String toString() {
        return strings[3];
    }

    private void initComponents() {
        this.enabledCheckBox.setText(strings[7]);
        this.httpsCheckBox.setText(strings[6]);
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        JPanel optionsPanel = new JPanel(new MigLayout("", strings[2], strings[1]));
        optionsPanel.add(this.enabledCheckBox, strings[0]);
        optionsPanel.add(this.httpsCheckBox, strings[0]);
        add(new JScrollPane(optionsPanel), strings[4]);
        // The button panel is given an empty array, so it holds no buttons.
        add(UITools.createButtonsPanel(new JButton[0], 2), strings[5]);
    }

    /**
     * XORs each character in place with one of five key characters chosen by its index modulo 5,
     * then interns the result.
     */
    private static String decodeString(char[] input) {
        char[] chars = input;
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 'x';
                    break;
                case 2:
                    key = '1';
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * A one-character literal is first XORed with the position-4 key.
     */
    private static char[] toXorChars(String in) {
        char[] inChars = in.toCharArray();
        if (inChars.length == 1) {
            inChars[0] = (char) (inChars[0] ^ 127);
        }
        return inChars;
    }

    static {
        // Eight entries, indexed 0 to 7 by toString, initComponents and layoutComponents.
        String[] strArr = new String[8];
        strArr[0] = decodeString(toXorChars(""));
        strArr[1] = decodeString(toXorChars(""));
        strArr[2] = decodeString(toXorChars(""));
        strArr[3] = decodeString(toXorChars(""));
        strArr[4] = decodeString(toXorChars(""));
        strArr[5] = decodeString(toXorChars(""));
        strArr[6] = decodeString(toXorChars(""));
        strArr[7] = decodeString(toXorChars(""));
        strings = strArr;
    }
}
