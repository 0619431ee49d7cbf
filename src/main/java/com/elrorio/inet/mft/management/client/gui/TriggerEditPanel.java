/*
 * Wizard page for entering a trigger: a required name, an event class picked from a sorted combo
 * box, a description, and an allow-error check box. The combo box is filled during construction by
 * dispatching an InitDataEvent and sorting the assembler classes it returns. setTrigger loads an
 * existing trigger into the fields, and the getters read them back. isCorrect refuses to continue
 * while the name is empty, and the page never allows going back. Static accessors give other
 * classes in the package the combo box and the check box.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.InitDataEvent;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

final class TriggerEditPanel extends AbstractWizardPanel {


    private final static int NAME_COLUMNS = 30;

    private final static int DESCRIPTION_ROWS = 5;

    private final JLabel nameLabel = new MarkedLabel();

    private final JTextField nameField = new JTextField(NAME_COLUMNS);

    private final JLabel eventClassLabel = new JLabel();

    /**
     * Field initializers run after the superclass constructor and before initLabels, and
     * createEventClassCombo reads context at that point.
     */
    private final JComboBox eventClassCombo = createEventClassCombo();

    private final JLabel descriptionLabel = new JLabel();

    private final JTextArea descriptionArea = new JTextArea(DESCRIPTION_ROWS, NAME_COLUMNS);

    private final JCheckBox allowErrorCheckBox = new JCheckBox();

    static Class cachedClass;

    /**
     * Public resource keys for the page title and help text; both are resolved through
     * StringResource on each call.
     */
    public final static String titleKey = decode(prepare(""));

    public final static String descriptionKey = decode(prepare(""));

    private final static String nameLabelKey = decode(prepare(""));

    private final static String eventClassLabelKey = decode(prepare(""));

    private final static String descriptionLabelKey = decode(prepare(""));

    private final static String allowErrorLabelKey = decode(prepare(""));

    private final static String errorTitleKey = decode(prepare(""));

    private final static String nameRequiredKey = decode(prepare(""));

    public TriggerEditPanel(EventContext context) {
        super(context, new StandardPanel());
        initLabels();
        layoutComponents();
    }

    /**
     * Because the combo box is not editable, a class that is not among its items leaves the
     * current selection unchanged.
     */
    public void setTrigger(Trigger trigger) {
        nameField.setText(trigger.getName());
        eventClassCombo.setSelectedItem(trigger.getEventClass());
        descriptionArea.setText(trigger.getDescription());
        allowErrorCheckBox.setSelected(trigger.getAllowErrorEvent());
    }

    public String getTriggerName() {
        return nameField.getText();
    }

    public Class getEventClass() {
        // Returns null if the combo box holds no classes.
        return (Class) eventClassCombo.getSelectedItem();
    }

    public String getDescription() {
        return descriptionArea.getText();
    }

    public boolean isAllowErrorEvent() {
        return allowErrorCheckBox.isSelected();
    }

    public String getHelpText() {
        return new StringResource(context, descriptionKey).toString();
    }

    public boolean allowsPrevious() {
        return false;
    }

    /**
     * UIAssert throws a VerificationException carrying the offending component when the name field
     * is empty. The notification shows the exception's message under the error title, and focus
     * moves to that component.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(nameField, nameRequiredKey);
        }
        catch (VerificationException e) {
            new Notification(context, errorTitleKey, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    public String toString() {
        return new StringResource(context, titleKey).toString();
    }

    private JComboBox createEventClassCombo() {
        // The returned array is sorted in place by ClassNameComparator before the combo box is
        // built from it.
        Class[] classes = new InitDataEvent(context).dispatch().getAssemblerClasses();
        Arrays.sort(classes, new ClassNameComparator());
        JComboBox comboBox = new JComboBox<Class>(classes);
        // A TitledPanel serves as the cell renderer for the class items.
        TitledPanel titledPanel = new TitledPanel();
        comboBox.setRenderer(titledPanel);
        return comboBox;
    }

    private void initLabels() {
        nameLabel.setText(new StringResource(context, nameLabelKey).toString());
        eventClassLabel.setText(new StringResource(context, eventClassLabelKey).toString());
        descriptionLabel.setText(new StringResource(context, descriptionLabelKey).toString());
        allowErrorCheckBox.setText(new StringResource(context, allowErrorLabelKey).toString());
        // Registers this page's title and help text with the tab pane, taken from toString and
        // getHelpText.
        tabPane.addContentLabel(toString(), getHelpText());
    }

    private void layoutComponents() {
        // The listener, given this panel and null, is attached before any trigger is loaded, so
        // later setTrigger calls that change the selection notify it.
        eventClassCombo.addItemListener(new DependentCheckListener(this, null));
        // The allow-error box starts checked.
        allowErrorCheckBox.setSelected(true);
        StandardPanel p = (StandardPanel) contentPanel;
        p.addTextField(nameLabel, nameField);
        p.addComboBox(eventClassLabel, eventClassCombo);
        p.addTextArea(descriptionLabel, descriptionArea);
        p.addCheckBox(allowErrorCheckBox);
        p.finish();
    }

    /**
     * Turns a ClassNotFoundException into an unchecked NoClassDefFoundError and keeps the original
     * exception as its cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException error) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(error);
        }
    }

    /**
     * Static accessors that let other classes in the package reach the private combo box and check
     * box.
     */
    static JComboBox getEventClassCombo(TriggerEditPanel panel) {
        return panel.eventClassCombo;
    }

    static JCheckBox getAllowErrorCheckBox(TriggerEditPanel panel) {
        return panel.allowErrorCheckBox;
    }

    private static char[] prepare(String s) {
        char[] chs = s.toCharArray();
        if (chs.length == 1) chs[0] ^= 48 & 0xFF;
        return chs;
    }

    // Restores a masked string constant.
    private static String decode(char[] chs) {
        // Each character is XORed with one of five keys, chosen by its index modulo 5, and the
        // result is interned.
        for (int i = 0, sz = chs.length; i < sz; i++) {
            switch (i % 5) {
                case 0: chs[i] = (char)(chs[i] ^ 100);
                break;
                case 1: chs[i] = (char)(chs[i] ^ 23);
                break;
                case 2: chs[i] = (char)(chs[i] ^ 31);
                break;
                case 3: chs[i] = (char)(chs[i] ^ 125);
                break;
                default: chs[i] = (char)(chs[i] ^ 48);
            }
        }
        return new String(chs).intern();
    }
}
