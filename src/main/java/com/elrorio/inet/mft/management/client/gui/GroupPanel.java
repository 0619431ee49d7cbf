/*
 * Shows a group in a wizard page: its name in a read-only field and its resources in a
 * ResourceListPanel. The constructor builds the list panel, sets the label text, and registers
 * this page's name and title on tabPane. It then lays the parts out on contentPanel and fills them
 * from the group. getGroup builds a new Group from the name field and the list panel's current
 * files. isCorrect always returns true.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class GroupPanel extends AbstractWizardPanel {

    private final JLabel            nameLabel       = new JLabel();
    private final JTextField nameField = new JTextField();
    private final ResourceListPanel resourcesPanel;

    /**
     * Declared before strings, so the keys are set when strings' initializers call xorToString.
     */
    private static final int[] keys = {91, 18, 18, 75, 99};

    private static final String[] strings = {
        xorToString(xorChars("")),
        xorToString(xorChars("")), xorToString(xorChars("")),
        xorToString(xorChars("")), xorToString(xorChars("")),
        xorToString(xorChars("")), xorToString(xorChars(""))
    };

    public GroupPanel(EventContext context, Group group, ResourceDescriptor[] descriptors) {
        super(context, new JPanel());

        // this.context is already set by the superclass constructor, so the list panel shares the
        // page's context.
        resourcesPanel = new ResourceListPanel(this.context, descriptors, false);

        initLabel();
        layoutComponents();
        // Called last, after the components exist; group must be non-null because its getters are
        // used.
        setGroup(group);

    }

    public String getTitle() {
        return new StringResource(context, strings[1]).toString();
    }

    public Group getGroup() {
        return new Group(nameField.getText(), resourcesPanel.getFiles());
    }

    public boolean isCorrect() {
        return true;
    }

    public String toString() {
        return new StringResource(context, strings[0]).toString();
    }

    private void initLabel() {
        nameLabel.setText(new StringResource(context, strings[6]).toString());
        // The content label pairs the resolved toString text with getTitle, both looked up through
        // StringResource.
        tabPane.addContentLabel(toString(), getTitle());
    }

    private void layoutComponents() {
        // The name cannot be edited, so getGroup always returns the name that setGroup put in.
        nameField.setEditable(false);

        contentPanel.setLayout(new MigLayout("", strings[2], strings[3]));
        contentPanel.add(nameLabel);
        contentPanel.add(nameField, strings[4]);
        contentPanel.add(resourcesPanel, strings[5]);
    }

    private void setGroup(Group group) {
        nameField.setText(group.getName());
        resourcesPanel.setFiles(group.getResources());
    }

    // Decodes an XOR-obfuscated string constant.
    private static char[] xorChars(String s) {
        // A one-character input gets this extra XOR before xorToString applies the repeating
        // five-value key.
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 99;
        return chars;
    }

    private static String xorToString(char[] cs) {
        for (int i = 0, n = cs.length; i < n; ++i) {
            cs[i] ^= keys[i % 5];
        }
        return new String(cs).intern();
    }
}
