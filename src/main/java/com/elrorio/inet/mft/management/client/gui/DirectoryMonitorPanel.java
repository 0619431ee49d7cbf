/*
 * Edits the settings of a directory monitor: name, directory path, timeout, an optional size
 * quota, and which kinds of change to watch, optionally recursively. The one-argument constructor
 * builds an empty form with defaults. The two-argument constructor runs it first, then copies an
 * existing monitor into the controls and locks the name. createMonitor turns the controls back
 * into a new monitor and fails through Assert unless isCorrect passes, so callers should check
 * isCorrect first. Timeout and quota are shown in coarser units than they are stored in, and the
 * static factors below convert between them.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class DirectoryMonitorPanel
    extends AbstractWizardPanel
{

    /**
     * Converts between spinner units and the stored timeout: a spinner value of 600 becomes 600 *
     * 1000 = 600000, and a stored 600000 shows as 600. Stored values that are not whole multiples
     * are truncated, so 1500 shows as 1.
     */
    private static final long pollIntervalMillis = 1000l;
    /**
     * Converts the quota between spinner units and bytes: 5 becomes 5 * 1048576 = 5242880 bytes.
     * On load, integer division truncates any remainder.
     */
    private static final long bytesPerMegabyte = (long) (1024 * 1024);
    private static final long defaultQuotaBytes = (long) (1024 * 1024);
    private static final long quotaStep = (long) 100;

    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(30);
    private final JLabel pathLabel = new MarkedLabel();
    private final JTextField pathField = new JTextField(30);
    /**
     * The initializer calls createBrowseAction, which reads pathField, so pathField must stay
     * declared above this field to be initialized in time.
     */
    private final JButton browseButton = new JButton(createBrowseAction());
    private final JLabel timeoutLabel = new JLabel();
    private final IntegerSpinner timeoutSpinner = new IntegerSpinner(1l,
            3600l, 10l);
    private final JCheckBox quotaCheckBox = new JCheckBox();
    private final IntegerSpinner quotaSpinner = new IntegerSpinner(1l,
            1048576l, 10l, 100l);
    private final JCheckBox addingCheckBox = new JCheckBox();
    private final JCheckBox changingCheckBox = new JCheckBox();
    private final JCheckBox deletingCheckBox = new JCheckBox();
    private final JCheckBox recursiveCheckBox = new JCheckBox();

    /**
     * Resource keys and layout constraints are built once when the class loads and are addressed
     * only by index, so reordering entries would silently swap labels and constraints.
     */
    private static final String[] strings =
        new String[] { decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask(""))
        };

    /**
     * Order matters: labels are resolved, then the components are laid out and linked to the quota
     * checkbox, and only then are the defaults applied.
     */
    public DirectoryMonitorPanel(EventContext context) {
        super(context, new JPanel());
        applyLabels();
        layoutComponents();
        setDefaults();
    }

    /**
     * Starts from the defaults of the one-argument constructor, so a monitor with no quota leaves
     * the quota box unchecked and the spinner at its initial value.
     */
    public DirectoryMonitorPanel(EventContext context,
            DirectoryMonitor monitor)
    {
        this(context);
        nameField.setText(monitor.getName());
        pathField.setText(monitor.getPathname());
        // Divides back into spinner units; any remainder is lost, so saving again can shorten the
        // timeout.
        timeoutSpinner.setLongValue(monitor.getTimeout() / pollIntervalMillis);
        DirectoryQuota quota = monitor.getQuota();
        if (quota != null) {
            quotaCheckBox.setSelected(true);
            quotaSpinner.setLongValue(quota.getValue() / bytesPerMegabyte);
        }
        addingCheckBox.setSelected(monitor.getMonitorAdding());
        changingCheckBox.setSelected(monitor.getMonitorChanging());
        deletingCheckBox.setSelected(monitor.getMonitorDeleting());
        recursiveCheckBox.setSelected(monitor.getMonitorRecursively());

        // The name is read-only when editing, so createMonitor returns a monitor under the
        // original name.
        nameField.setEnabled(false);
    }

    public DirectoryMonitor createMonitor() {
        // isCorrect already shows a notification on failure, so a caller that skipped it gets both
        // the notification and the Assert failure.
        Assert.isValidState(isCorrect(), strings[10]);

        // A quota object is built only when its box is checked; otherwise null is passed, which
        // the editing constructor reads back as no quota.
        return new DirectoryMonitor(nameField.getText(), pathField.getText(),
                timeoutSpinner.getLongValue() * pollIntervalMillis,
                addingCheckBox.isSelected(), changingCheckBox.isSelected(),
                deletingCheckBox.isSelected(), recursiveCheckBox.isSelected(),
                quotaCheckBox.isSelected()
                        ? new DirectoryQuota(quotaSpinner.getLongValue()
                                * bytesPerMegabyte)
                        : null);
    }

    /**
     * Checks the name first, then the path. The first empty one raises a notification, takes
     * focus, and makes the method return false, so only one problem is reported per call.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(nameField, strings[19]);
            UIAssert.notEmpty(pathField, strings[21]);
        } catch (VerificationException e) {
            new Notification(context, strings[20], e.getMessage())
                    .show();
            e.getComponent().requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Builds the browse action from a localized label, with no mnemonic character, the
     * directory-only chooser, and pathField as the field it works with.
     */
    private Action createBrowseAction() {
        return new FileChooserAction(new StringResource(context,
                strings[12]).toString(), (char) 0,
                createFileChooser(), pathField);
    }

    private JFileChooser createFileChooser() {
        final JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(
                new StringResource(context, strings[11]).toString());
        // Lets only directories be selected, matching the monitored path.
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return chooser;
    }

    private void applyLabels() {
        nameLabel.setText(new StringResource(context, strings[3]).toString());
        pathLabel.setText(new StringResource(context, strings[1]).toString());
        timeoutLabel.setText(
                new StringResource(context, strings[0]).toString());
        addingCheckBox.setText(
                new StringResource(context, strings[6]).toString());
        changingCheckBox.setText(
                new StringResource(context, strings[2]).toString());
        deletingCheckBox.setText(
                new StringResource(context, strings[5]).toString());
        recursiveCheckBox.setText(
                new StringResource(context, strings[8]).toString());
        quotaCheckBox.setText(
                new StringResource(context, strings[4]).toString());
        // Sets the wizard tab's title and description text through the inherited tabPane.
        tabPane.addContentLabel(new StringResource(context, strings[7]).toString(),
                new StringResource(context, strings[9]).toString());
    }

    private void layoutComponents() {
        // Ties the quota spinner to the quota checkbox before layout, so the spinner follows the
        // box's state.
        new EnablingController(quotaCheckBox, quotaSpinner);
        contentPanel.setLayout(new MigLayout("", strings[17],
                strings[15]));
        contentPanel.add(nameLabel);
        contentPanel.add(nameField, strings[16]);
        contentPanel.add(pathLabel);
        contentPanel.add(pathField, strings[14]);
        contentPanel.add(browseButton, strings[18]);
        contentPanel.add(timeoutLabel);
        contentPanel.add(timeoutSpinner, strings[18]);
        contentPanel.add(quotaCheckBox);
        contentPanel.add(quotaSpinner, strings[18]);
        contentPanel.add(addingCheckBox, strings[13]);
        contentPanel.add(changingCheckBox, strings[13]);
        contentPanel.add(deletingCheckBox, strings[13]);
        contentPanel.add(recursiveCheckBox, strings[13]);
    }

    /**
     * Timeout 600 is 600000 after conversion. Adding, changing and deleting are on; recursion and
     * the quota stay off.
     */
    private void setDefaults() {
        timeoutSpinner.setIntValue(600);
        addingCheckBox.setSelected(true);
        changingCheckBox.setSelected(true);
        deletingCheckBox.setSelected(true);
    }

    /**
     * Only a single-character string is changed, by XOR with a fixed constant; an empty or longer
     * string passes through as is.
     */
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4e;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys, chosen by its position modulo 5, and
     * interns the result. An empty array yields an empty string.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
