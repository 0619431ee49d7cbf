/*
 * Builds a scrollable editor for the parameters of one workflow action class. It makes one
 * property panel for each property descriptor that a fresh instance of that class reports. The
 * editors are created lazily: each public method except toString calls reset first, so the fields
 * array is filled before it is read. getActionContext gathers each field's name and value into a
 * new ActionContext, and setActionContext pushes matching parameters back into the fields.
 * isCorrect runs each field's verification and shows a notification on the first failure. Editors
 * come from dispatching a PropertyDescriptorEvent through the event context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.reflection.PropertyDescriptor;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

class ActionParametersPanel extends AbstractActionPanel {
    private final Class actionClass;
    private final JPanel contentPanel;
    /**
     * Null until the first reset. After that it holds the editors in descriptor order, leaving out
     * any descriptor for which dispatch threw a HandleException.
     */
    private PropertyPanel[] fields;
    private final Logger logger;

    /**
     * Like the labels below, this is produced once at class load by the decoding helpers at the
     * end of the class.
     */
    private static final String errorTitle = xorDecode(toXorChars(""));

    /**
     * Used by index: 9 and 5 are BorderLayout constraints, 8 is the logger name, 4 is the
     * class-mismatch assertion message, 6 and 7 wrap the warning text, and 0 to 3 are regex and
     * replacement pairs for toString.
     */
    private static final String[] labels = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    /**
     * Requires a non-null action class. No descriptors are loaded here; that waits for the first
     * reset.
     */
    public ActionParametersPanel(EventContext parent, Class actionClass, boolean editable) {
        super(parent, editable);
        Assert.notNull(actionClass);
        this.actionClass = actionClass;

        setLayout(new BorderLayout());
        contentPanel = createContentPanel();
        add(new JScrollPane(contentPanel), labels[9]);
        logger = Logger.getLogger(labels[8]);
    }

    /**
     * Builds the editors only on the first call; later calls do nothing, so edited values are
     * never cleared or reloaded here. invalidate marks the layout stale after the new panel is
     * added.
     */
    public void reset() {
        if (fields == null) {
            fields = createFieldEditors();
            contentPanel.add(UITools.createVerticalPanel(fields), labels[5]);
            invalidate();
        }
    }

    /**
     * Makes sure the editors exist, then calls reset on each field editor in array order.
     */
    public void apply() {
        reset();
        for (int i = 0; i < fields.length; i++) {
            fields[i].reset();
        }
    }

    /**
     * Each field adds one parameter keyed by its name. With no fields the context carries only the
     * action class.
     */
    public ActionContext getActionContext() {
        reset();
        ActionContext context = new ActionContext();
        context.setActionClass(actionClass);
        for (int i = 0; i < fields.length; i++) {
            PropertyPanel field = fields[i];
            context.setParameter(
                    field.getName(),
                    field.getValue());
        }
        return context;
    }

    /**
     * Fails through Assert when the context names a different action class. Parameters with no
     * matching field are skipped, and fields with no parameter in the context keep their current
     * value.
     */
    public void setActionContext(ActionContext context) {
        reset();
        Assert.areEqual(context.getActionClass(), actionClass, labels[4]);
        String[] parameters = context.getParameters();
        for (int i = 0; i < parameters.length; i++) {
            String parameter = parameters[i];
            PropertyPanel field = findField(parameter);
            if (field != null) {
                field.setValue(context.getParameter(parameter));
            }
        }
    }

    /**
     * Stops at the first field whose verify throws, so later fields go unchecked. The notification
     * shows that exception's message under errorTitle.
     */
    public boolean isCorrect() {
        reset();
        try {
            for (int i = 0; i < fields.length; i++) {
                fields[i].verify();
            }
            return true;
        } catch (VerificationException e) {
            new Notification(
                    context,
                    errorTitle,
                    e.getMessage()).show();
            return false;
        }
    }

    /**
     * Derives a display name from the fully qualified class name. It keeps the text after the
     * position lastIndexOf finds (a result of -1 keeps the whole name), then applies two regex
     * replacements in turn.
     */
    public String toString() {
        String title = actionClass.getName();
        return title.substring(title.lastIndexOf("") + 1).
                replaceAll(labels[1], labels[2]).
                replaceAll(labels[0], labels[3]);
    }

    /**
     * Each descriptor is sent out as a PropertyDescriptorEvent, and the dispatched result becomes
     * its editor. A HandleException is logged as a warning and that descriptor gets no field, so
     * the result can be shorter than the descriptor list. applyPropertyState runs only on editors
     * that were created.
     */
    private PropertyPanel[] createFieldEditors() {
        PropertyDescriptor[] descriptors = loadPropertyDescriptors();
        List fields = new ArrayList();
        for (int i = 0; i < descriptors.length; i++) {
            PropertyDescriptor descriptor = descriptors[i];
            try {
                PropertyDescriptorEvent event = new PropertyDescriptorEvent(context, descriptor);
                PropertyPanel field = event.dispatch().getResult();
                fields.add(field);
                applyPropertyState(descriptor, field);
            } catch (HandleException e) {
                logger.log(Level.WARNING,
                        labels[6] + descriptor + labels[7]);
            }
        }
        return (PropertyPanel[]) (PropertyPanel[]) fields.toArray(new PropertyPanel[fields.size()]);
    }

    /**
     * Creates the action through its no-argument constructor just to read its descriptors. Any
     * Exception, including a ClassCastException when the class is not an AbstractAction, and a
     * null result both give an empty array, so the panel then shows no fields.
     */
    private PropertyDescriptor[] loadPropertyDescriptors() {
        try {
            PropertyDescriptor[] descriptors = ((AbstractAction) actionClass.newInstance()).getPropertyDescriptors();
            return descriptors != null ? descriptors : new PropertyDescriptor[0];
        } catch (Exception e) {
            return new PropertyDescriptor[0];
        }
    }

    private JPanel createContentPanel() {
        JPanel result = new JPanel(new BorderLayout());
        result.setBorder(UITools.createRecommendedBorder());
        return result;
    }

    /**
     * Linear search by exact name; returns null when no field matches.
     */
    private PropertyPanel findField(String name) {
        for (int i = 0; i < fields.length; i++) {
            PropertyPanel field = fields[i];
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Turns the literal into a char array. A one-character input gets one extra XOR here before
     * decoding; longer inputs pass through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x28;
        }
        return chars;
    }

    // Decodes an XOR-encoded string constant.
    private static String xorDecode(char[] chars) {
        // XORs each char in place with a key picked by its index modulo 5, then interns the result
        // so equal labels share one String.
        for (int i = 0, length = chars.length; i < length; i++) {
            int xorByte;
            switch (i % 5) {
                case 0:
                    xorByte = 0x4b;
                    break;
                case 1:
                    xorByte = 0x3a;
                    break;
                case 2:
                    xorByte = 0x0d;
                    break;
                case 3:
                    xorByte = 0x6f;
                    break;
                default:
                    xorByte = 0x28;
            }
            chars[i] = (char) (chars[i] ^ xorByte);
        }
        return new String(chars).intern();
    }
}
