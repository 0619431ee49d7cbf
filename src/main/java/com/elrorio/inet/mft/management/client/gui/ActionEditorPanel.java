/*
 * Builds an editor for the parameters of one workflow action class and converts between those
 * editors and an ActionContext. The property editors are created lazily by reset from descriptors
 * obtained by instantiating the action class. getActionContext, setActionContext, apply and
 * isCorrect each call reset first, so none of them works on a null editor array. Before each
 * editor is requested, key-id properties have their choice lists filled from the key ring loaded
 * through KeyStoreOptions. Editors are supplied by dispatching a PropertyDescriptorEvent, and any
 * failure while building them is reported as an ErrorEvent and leaves the panel with no editors.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.PgpKeyRingStore;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public abstract class ActionEditorPanel extends AbstractActionPanel {
    /**
     * Title key for the notification that isCorrect shows when a property fails verification.
     */
    private static final String errorTitleKey = xorDecode(toXorChars(""));

    private final Class actionClass;
    private final JPanel editorPanel;
    /**
     * Null until the first reset and assigned only there, so once built the editors are never
     * rebuilt, even if the key ring or the descriptors change later.
     */
    private PropertyPanel[] propertyEditors;

    public static int guardFlag;
    private static final String[] labels;

    static {
        // Thirteen strings, looked up by index, that serve as layout constraints, property names,
        // replacement patterns, prefixes and an assertion message.
        labels = new String[13];
        labels[0] = xorDecode(toXorChars(""));
        labels[1] = xorDecode(toXorChars(""));
        labels[2] = xorDecode(toXorChars(""));
        labels[3] = xorDecode(toXorChars(""));
        labels[4] = xorDecode(toXorChars(""));
        labels[5] = xorDecode(toXorChars(""));
        labels[6] = xorDecode(toXorChars(""));
        labels[7] = xorDecode(toXorChars(""));
        labels[8] = xorDecode(toXorChars(""));
        labels[9] = xorDecode(toXorChars(""));
        labels[10] = xorDecode(toXorChars(""));
        labels[11] = xorDecode(toXorChars(""));
        labels[12] = xorDecode(toXorChars(""));
    }

    /**
     * The action class must be non-null. createEditorPanel is overridable and runs inside this
     * constructor, so an override executes before the subclass's own field initialisers. Property
     * editors are not built here but on the first reset.
     */
    protected ActionEditorPanel(EventContext context, Class actionClass, boolean readOnly) {
        super(context, readOnly);

        int guard = guardFlag;
        Assert.notNull(actionClass);
        this.actionClass = actionClass;

        setLayout(new BorderLayout());

        editorPanel = createEditorPanel();
        add(new JScrollPane(editorPanel), labels[7]);
        if (guard != 0) {
            guard = Event.handledCount;
            guard++;
            Event.handledCount = guard;
        }
    }

    /**
     * Despite its name, this only initialises. Once propertyEditors exists it returns at once, so
     * repeated calls never add a second editor column. invalidate marks the layout dirty so the
     * newly added column is laid out.
     */
    public void reset() {
        if (propertyEditors != null) {
            return;
        }

        propertyEditors = createPropertyEditors();
        editorPanel.add(UITools.createVerticalPanel(propertyEditors), labels[12]);
        invalidate();
    }

    /**
     * Makes sure the editors exist, then passes reset on to every property panel in turn.
     */
    public void apply() {
        int i = guardFlag;
        reset();
        for (int j = 0, arrLen = propertyEditors.length; j < arrLen; j++) {
            PropertyPanel panel = propertyEditors[j];
            panel.reset();
            if (i != 0) break;
        }
    }

    /**
     * Returns a new ActionContext on each call, holding this panel's action class plus one
     * parameter per editor, keyed by the editor's name and holding its current value.
     */
    public ActionContext getActionContext() {
        int guard = guardFlag;
        reset();
        ActionContext context = new ActionContext();
        context.setActionClass(actionClass);
        for (int i = 0, arrLen = propertyEditors.length; i < arrLen; i++) {
            PropertyPanel propertyEditor = propertyEditors[i];
            context.setParameter(propertyEditor.getName(), propertyEditor.getValue());
            if (guard != 0) break;
        }
        if (Event.handledCount != 0) {
            guard++;
            guardFlag = guard;
        }
        return context;
    }

    public void setActionContext(ActionContext context) {
        int guard = guardFlag;
        // A context built for a different action class is rejected before any editor is touched.
        Assert.areEqual(context.getActionClass(), actionClass, labels[6]);
        reset();
        for (int j = 0, i = propertyEditors.length; j < i; j++) {
            PropertyPanel editor = propertyEditors[j];
            // Each editor receives the parameter stored under its own name, so parameters in the
            // context that no editor names are ignored.
            editor.setValue(context.getParameter(editor.getName()));
            if (guard != 0) break;
        }
    }

    /**
     * Editors are verified in order, and the first VerificationException stops the check, shows
     * its message in a notification and yields false. With no editors the result is true.
     */
    public boolean isCorrect() {
        int guard = guardFlag;
        reset();
        try {
            for (int i = 0, numEditors = propertyEditors.length; i < numEditors; i++) {
                PropertyPanel propertyEditor = propertyEditors[i];
                propertyEditor.verify();
                if (guard != 0) break;
            }
            return true;
        } catch (VerificationException e) {
            new Notification(context, errorTitleKey, e.getMessage()).show();
        }
        return false;
    }

    public String toString() {
        String type = actionClass.getName();
        return type.substring(type.lastIndexOf("") + 1)
                .replaceAll(labels[1], labels[2])
                .replaceAll(labels[3], labels[0]);
    }

    /**
     * Subclass hook. The default is a bordered BorderLayout panel, into which reset later adds the
     * vertical column of editors.
     */
    protected JPanel createEditorPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * For each descriptor in order, key-id properties first get their choice variants, then a
     * PropertyDescriptorEvent is dispatched so a handler supplies the PropertyPanel, and
     * applyPropertyState adjusts that panel from the descriptor. Any Throwable, including a
     * failure to load the key store, fires an ErrorEvent and returns an empty array instead of a
     * partly filled one.
     */
    protected PropertyPanel[] createPropertyEditors() {
        int i = guardFlag;
        try {
            PropertyDescriptor[] fDescriptors = loadPropertyDescriptors(actionClass);
            PropertyPanel[] propertyEditors = new PropertyPanel[fDescriptors.length];
            PgpKeyRingStore keyRing = KeyStoreOptions.load(context).getKeyMaterial();
            String[] secringKeyIds = keyRing.getSecretKeyIds();
            String[] pubOrSecringKeyIds = buildVariantNames(keyRing);
            int j = 0;
            while (j < fDescriptors.length) {
                PropertyDescriptor propertyDescriptor = fDescriptors[j];
                String propName = propertyDescriptor.getPropertyName();
                // The two secret-key properties are offered only secret key ids, while the other
                // two key properties get the combined, prefixed list from buildVariantNames.
                boolean usesSecretKeys = propName.equals(labels[11]) ||
                        propName.equals(labels[8]);
                // key id properties offer the key ring's ids as choices
                variants:
                {
                    // The cast requires the field type of these properties to be a ChoiceField.
                    // Otherwise it throws, and the catch below discards all editors.
                    if (usesSecretKeys) {
                        ((ChoiceField) propertyDescriptor.getFieldType()).setVariants(secringKeyIds);
                        if (i == 0) break variants;
                    }
                    if (propName.equals(labels[10])) {
                        ((ChoiceField) propertyDescriptor.getFieldType()).setVariants(pubOrSecringKeyIds);
                        if (i == 0) break variants;
                    }
                    if (propName.equals(labels[9])) {
                        ((ChoiceField) propertyDescriptor.getFieldType()).setVariants(pubOrSecringKeyIds);
                    }
                }
                PropertyDescriptorEvent event = new PropertyDescriptorEvent(context, propertyDescriptor);
                propertyEditors[j] = event.dispatch().getResult();
                applyPropertyState(propertyDescriptor, propertyEditors[j]);
                j++;
                if (i != 0) break;
            }
            return propertyEditors;
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
            return new PropertyPanel[0];
        }
    }

    /**
     * Lists public key ids first, then secret key ids, each with its own prefix so the entries
     * stay distinguishable. An id present in both rings appears twice. For example, public ids [a]
     * and secret ids [b] give labels[5]+a followed by labels[4]+b.
     */
    private String[] buildVariantNames(PgpKeyRingStore keyRing) {
        int flag = guardFlag;
        List tmp = new ArrayList();
        String[] pubList = keyRing.getPublicKeyIds();
        for (int i = 0, pubListLength = pubList.length; i < pubListLength; i++) {
            String userID = pubList[i];
            tmp.add(new StringBuffer().append(labels[5]).append(userID).toString());
            if (flag != 0) break;
        }

        String[] secringKeyIds = keyRing.getSecretKeyIds();
        for (int i = 0, secringKeyIdsLength = secringKeyIds.length; i < secringKeyIdsLength; i++) {
            String userID = secringKeyIds[i];
            tmp.add(new StringBuffer().append(labels[4]).append(userID).toString());
            if (flag != 0) break;
        }
        return (String[]) tmp.toArray(new String[tmp.size()]);
    }

    /**
     * The action class needs a public no-argument constructor and must be an AbstractAction. Any
     * failure to instantiate it, and a null descriptor array, both yield an empty array, which
     * leaves the panel with no editors.
     */
    protected PropertyDescriptor[] loadPropertyDescriptors(Class clazz) {
        try {
            AbstractAction action = (AbstractAction) clazz.newInstance();
            PropertyDescriptor[] fDescriptors = action.getPropertyDescriptors();
            return fDescriptors != null ? fDescriptors : new PropertyDescriptor[0];
        } catch (Exception e) {
            return new PropertyDescriptor[0];
        }
    }

    /**
     * Linear search by exact property name, returning null when no descriptor matches.
     */
    protected PropertyDescriptor findPropertyDescriptor(String propertyName, PropertyDescriptor[] fDescriptors) {
        int flag = guardFlag;
        for (int i = 0, fDescriptorsLength = fDescriptors.length; i < fDescriptorsLength; i++) {
            PropertyDescriptor descriptor = fDescriptors[i];
            if (propertyName.equals(descriptor.getPropertyName())) {
                return descriptor;
            }
            if (flag != 0) break;
        }
        return null;
    }

    /**
     * Returns the characters of str unchanged, except that a single-character input is first XORed
     * with a fixed value.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= (char) 0x0043;
        }

        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5, then interns the
     * result so equal strings share one instance.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= (char) (
                    (i % 5 == 0) ? 0x0066 :
                            (i % 5 == 1) ? 0x005f :
                                    (i % 5 == 2) ? 0x0019 :
                                            (i % 5 == 3) ? 0x0050 :
                                                    0x0043
            );
        }
        return new String(chars).intern();
    }
}
