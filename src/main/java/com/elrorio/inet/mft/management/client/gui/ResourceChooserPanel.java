/*
 * Lets the user pick one of several resource editors and edit a resource with it. The editors are
 * the handlers of a ListenerEvent. Each one goes into a combo box and, under its toString, into a
 * CardLayout panel that a CardSwitchListener flips when the combo selection changes. getResource
 * and isCorrect go to the selected editor, while setResource goes to the first editor that accepts
 * the descriptor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class ResourceChooserPanel extends ContextPanel implements ResourceDescriptorHolder, Verifiable {

    private static final String nameKey;
    private static final String titleKey;
    private static final String labelKey;

    static {
        labelKey = decode(toChars(""));
        titleKey = decode(toChars(""));
        nameKey = decode(toChars(""));

        String[] strings = new String[2];
        strings[0] = decode(toChars(""));
        strings[1] = decode(toChars(""));

        texts = strings;
    }

    private final JLabel label;
    private final JComboBox chooserCombo;
    private final String name;
    private final String title;

    @SuppressWarnings("unchecked")
    public ResourceChooserPanel(EventContext context, boolean lockSchemes) {
        super(context);

        JPanel textPanel = new JPanel(new CardLayout());
        label = new JLabel();
        chooserCombo = new JComboBox();
        // The combo is enabled exactly when the constructor flag is true.
        chooserCombo.setEnabled(lockSchemes);
        chooserCombo.addItemListener(new CardSwitchListener(this, textPanel));

        // Each handler must also be a JComponent, since it is added as a card below. Its toString
        // serves as both the card name and the combo's display text.
        ResourceDescriptorHolder[] holders = new ListenerEvent(context).dispatch().getHandlers();

        for (ResourceDescriptorHolder holder : holders) {
            chooserCombo.addItem(holder);
            textPanel.add((JComponent) holder, holder.toString());
        }

        name = new StringResource(context, nameKey).toString();
        title = new StringResource(context, titleKey).toString();

        // The label text is set before the selector panel is built around the label.
        updateLabel();

        setLayout(new BorderLayout());
        // texts holds the BorderLayout constraints for the two parts and is filled in the static
        // initializer.
        add(createSelectorPanel(), texts[1]);
        add(textPanel, texts[0]);
    }

    @Override
    public boolean accepts(ResourceDescriptor descriptor) {
        return findChooser(descriptor) != null;
    }

    @Override
    public ResourceDescriptor getResource() {
        // This needs at least one handler, because an empty combo has no selected item to cast.
        return ((ResourceDescriptorHolder) chooserCombo.getSelectedItem()).getResource();
    }

    @Override
    public void setResource(ResourceDescriptor descriptor) {

        // The descriptor goes to the first editor that accepts it, which need not be the one
        // selected in the combo. The combo selection does not change, and a descriptor no editor
        // accepts is ignored.
        ResourceDescriptorHolder holder = findChooser(descriptor);

        if (holder != null) {
            holder.setResource(descriptor);
        }
    }

    @Override
    public boolean isCorrect() {
        // Handlers are also cast to Verifiable here, so each one must implement it as well.
        return ((Verifiable) chooserCombo.getSelectedItem()).isCorrect();
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Scans in combo order and returns the first holder that accepts the descriptor, or null if
     * none does.
     */
    private ResourceDescriptorHolder findChooser(ResourceDescriptor descriptor) {

        for (int i = 0; i < chooserCombo.getItemCount(); i++) {

            ResourceDescriptorHolder holder = (ResourceDescriptorHolder) chooserCombo.getItemAt(i);

            if (holder.accepts(descriptor)) {
                return holder;
            }
        }

        return null;
    }

    private void updateLabel() {
        label.setText(new StringResource(context, labelKey).toString());
    }

    private JPanel createSelectorPanel() {

        StandardPanel panel = new StandardPanel();

        panel.addComboBox(label, chooserCombo);
        // The empty border leaves 12 pixels between the selector and the editor cards below it.
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));

        return panel;
    }

    private final static String[] texts;

    private static char[] toChars(String string) {
        char[] c = string.toCharArray();
        if (c.length == 1)
            c[0] ^= 36;
        return c;
    }

    // Decodes an encoded string constant with a repeating XOR key
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 111 : i % 5 == 1 ? 111 : i % 5 == 2 ? 28 : i % 5 == 3 ? 85 : 36));
        }
        return new String(chars).intern();
    }
}
