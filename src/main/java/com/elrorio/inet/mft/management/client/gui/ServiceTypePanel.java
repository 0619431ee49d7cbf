/*
 * Stacks several service editors in a CardLayout and lets a combo box pick the visible one. Each
 * editor is both a combo item and a card named by its toString, and a CardLayoutController on the
 * combo switches cards when the selection changes. getService and isCorrect go to the selected
 * editor. setService and accepts go to the first editor that accepts the descriptor, and reload
 * goes to every editor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.tools.CardLayoutController;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.Verifiable;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class ServiceTypePanel
    extends JPanel
    implements ServiceEditor, Verifiable
{

    private final JPanel cardPanel = new JPanel(new CardLayout());
    private final JLabel label;
    @SuppressWarnings("unchecked")
    private final JComboBox selector;
    private final String name;
    private final String description;

    private static final String[] strings =
        new String[] { decode(unmask("")),
                decode(unmask(""))
        };

    /**
     * The listener is attached before the editors are added, so it already sees the first editor
     * being selected as it is added to the empty combo. Passing false for showTypeSelector
     * disables only the user's choice; setService can still change the selection.
     */
    public ServiceTypePanel(String name, String description, String label,
            ServiceEditor[] editors, boolean showTypeSelector)
    {
        this.label = new JLabel(label);
        selector = new JComboBox();
        selector.setEnabled(showTypeSelector);
        selector.addItemListener(new CardLayoutController(cardPanel));
        this.name = name;
        this.description = description;
        addPanels(editors);
        layoutComponents();
    }

    public void applyBorder() {
        setBorder(UITools.createRecommendedBorder());
    }

    /**
     * Returns true if any of the panels accepts the descriptor.
     */
    public boolean accepts(ServiceDescriptor descriptor) {
        return findPanel(descriptor) != null;
    }

    /**
     * With no editors, the selected item is null and this call throws NullPointerException. The
     * same holds for isCorrect.
     */
    @SuppressWarnings("unchecked")
    public ServiceDescriptor getService() {
        return ((ServiceEditor) selector.getSelectedItem()).getService();
    }

    /**
     * Fills and selects the first editor that accepts the descriptor. If none accepts it, the
     * current editor and selection stay unchanged.
     */
    public void setService(ServiceDescriptor serviceDescriptor) {
        ServiceEditor servicePanel = findPanel(serviceDescriptor);
        if (servicePanel != null) {
            servicePanel.setService(serviceDescriptor);
            selector.setSelectedItem(servicePanel);
        }
    }

    /**
     * Reloads every editor, not just the visible one.
     */
    public void reload() {
        int selectorItemCount = selector.getItemCount();
        for (int i = 0; i < selectorItemCount; i++) {
            ServiceEditor panel = (ServiceEditor) selector.getItemAt(i);
            panel.reload();
        }
    }

    @SuppressWarnings("unchecked")
    public boolean isCorrect() {
        return ((ServiceEditor) selector.getSelectedItem()).isCorrect();
    }

    /**
     * Returns the description argument, while toString returns the name argument, which
     * DomainPanel4 uses as its tab title.
     */
    public String getTypeName() {
        return description;
    }

    public String toString() {
        return name;
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        add(createComboPanel(), strings[1]);
        add(cardPanel, strings[0]);
    }

    private JComponent createComboPanel() {
        StandardPanel panel = new StandardPanel();
        panel.addComboBox(label, selector);
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 12,
                0));

        return panel;
    }

    @SuppressWarnings("unchecked")
    private void addPanels(ServiceEditor[] panels) {
        for (int i = 0; i < panels.length; i++) {
            ServiceEditor panel = panels[i];
            selector.addItem(panel);
            cardPanel.add((JComponent) panel, panel.toString());
        }
    }

    @SuppressWarnings("unchecked")
    private ServiceEditor findPanel(ServiceDescriptor descriptor) {
        for (int i = 0; i < selector.getItemCount(); i++) {
            ServiceEditor panel = (ServiceEditor) selector.getItemAt(i);
            if (panel.accepts(descriptor)) {
                return panel;
            }
        }

        return null;
    }

    /**
     * Only a one-character string is altered, by XOR with a constant.
     */
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x46;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys, chosen by position modulo 5, and interns
     * the string.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
