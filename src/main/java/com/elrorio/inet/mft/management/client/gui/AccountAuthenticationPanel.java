/*
 * Swing panel that serves as the ServiceEditor for account authentication service descriptors.
 * Construction builds the layout: a BorderLayout holding a scroll pane over a plain content panel
 * and a button strip from UITools, each placed under a constraint taken from the labels array.
 * accepts decides by instanceof whether a descriptor belongs to this editor. getService hands back
 * a fresh AccountAuthenticationServiceDescriptor on every call, so no edited state carries over
 * from one call to the next. isCorrect always reports true.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class AccountAuthenticationPanel extends JPanel implements ServiceEditor
{
    /**
     * Index 0 is the display text that toString returns; indices 1 and 2 are the BorderLayout
     * constraints for the scroll pane and the button strip.
     */
    private static final String labels[] = new String[] {xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")) };

    public AccountAuthenticationPanel()
    {
        initComponents();
        layoutComponents();
    }

    public AccountAuthenticationPanel(AccountAuthenticationServiceDescriptor descriptor)
    {
        // Chains to the no-argument constructor so the layout exists before the descriptor is
        // applied.
        this();
        setService(descriptor);
    }

    public boolean accepts(ServiceDescriptor service)
    {
        return service instanceof AccountAuthenticationServiceDescriptor;
    }

    public ServiceDescriptor getService()
    {
        return new AccountAuthenticationServiceDescriptor();
    }

    public void setService(ServiceDescriptor service)
    {
        // The cast throws ClassCastException for any other descriptor type, so callers check
        // accepts before handing a descriptor in.
        AccountAuthenticationServiceDescriptor providerDescriptor = (AccountAuthenticationServiceDescriptor)service;
    }

    public void reload()
    {
    }

    public boolean isCorrect()
    {
        return true;
    }

    public String toString()
    {
        return labels[0];
    }

    private void initComponents()
    {
    }

    private void layoutComponents()
    {
        setLayout(new BorderLayout());
        JPanel scrollPanel = createScrollContent();
        JScrollPane scrollPane = new JScrollPane(scrollPanel);
        add(scrollPane, labels[1]);
        JPanel buttonsPanel = createButtonPanel();
        add(buttonsPanel, labels[2]);
    }

    private JPanel createScrollContent()
    {
        JPanel scrollPanel = new JPanel();
        return scrollPanel;
    }

    private JPanel createButtonPanel()
    {
        // An empty array is passed, so no buttons are supplied to the strip that UITools builds.
        JButton buttons[] = new JButton[0];
        return UITools.createButtonsPanel(buttons, 2);
    }

    private static char[] xorChars(String text) {
        char[] chars = text.toCharArray();
        // Only single-character input gets this extra XOR with 126 before xorDecode runs; empty or
        // longer input passes through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 126;
        }
        return chars;
    }

    // Restores an obfuscated string constant with a rotating XOR key.
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int value = chars[i];
            // The key cycles by index mod 5 through 109, 8, 116, 88 and 126, so index 0 uses 109
            // and index 6 uses 8; the result is interned.
            int key = ((i % 5 == 0) ? 109 :
                    (i % 5 == 1) ? 8 :
                            (i % 5 == 2) ? 116 :
                                    (i % 5 == 3) ? 88 : 126);
            value ^= key;
            chars[i] = (char)value;
        }
        return new String(chars).intern();
    }
}
