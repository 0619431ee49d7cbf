/*
 * Dialog that lets the user pick an action provider from a combo box and shows that provider's
 * panel in a card area. Provider panels are built by dispatching an InitDataEvent for the
 * available event classes, sorting those classes by name, and resolving one panel per class
 * through a ResolveTypeEvent for the target class. A button carrying an InsertTextAction offers
 * the given property names for insertion into the chosen panel. OK closes the dialog only when the
 * selected panel validates, and getActionContext then reads that panel's context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.InitDataEvent;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class PropertyPickerDialog extends StandardDialog {

    private static final String label = decode(unmask("")); //NON-NLS
    private static final String title = decode(unmask("")); //NON-NLS
    private final JComboBox providerCombo;
    private final InsertTextAction propertyAction;
    private final Class targetClass;
    /**
     * Used as layout constraints when adding to the dialog content: index 1 for the selector row
     * and index 0 for the card area.
     */
    private static final String[] cardNames = {decode(unmask("")), decode(unmask(""))}; //NON-NLS
    /**
     * Fixed dialog size of 500 by 450 pixels, applied with setSize.
     */
    private static final Dimension size = new Dimension(500, 450);

    public PropertyPickerDialog(EventContext context, Class targetClass, ObjectProperty[] properties) {
        super(null, new StringResource(context, title).toString(), new JPanel(new BorderLayout()), context);
        this.targetClass = targetClass;
        GridBagPanel contentPanel = new GridBagPanel();
        JPanel cards = new JPanel(new CardLayout());
        AbstractActionPanel[] panels = loadCards();
        for (AbstractActionPanel actionPanel : panels) {
            // Each card is named by its panel's toString. The combo displays the same objects, so
            // the switch listener can find a card from the selected item.
            cards.add(actionPanel, actionPanel.toString());
        }
        providerCombo = new JComboBox(panels);
        providerCombo.addItemListener(new PanelSwitchListener(this, cards));
        // A combo with items selects the first one by default, so this is null only when there are
        // no panels.
        AbstractActionPanel selectedItem = (AbstractActionPanel) providerCombo.getSelectedItem();
        if (selectedItem != null) {
            selectedItem.reset();
        }
        propertyAction = new InsertTextAction(this.context, propertyNames(properties));
        JButton propertyButton = new JButton(propertyAction);
        propertyButton.addFocusListener(new ComponentFocusListener(this));
        contentPanel.addLine(new JLabel(new StringResource(context, label).toString()), providerCombo, propertyButton);
        // Explicitly selects the first panel and makes it the insert action's target. With no
        // panels, neither step runs.
        if (panels.length > 0) {
            AbstractActionPanel panel = panels[0];
            providerCombo.setSelectedItem(panel);
            propertyAction.setTargetComponent(panel);
        }
        getContent().add(contentPanel, cardNames[1]);
        getContent().add(cards, cardNames[0]);
        packed = false;
        setSize(size);
        // Closing the window through its frame disposes it.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    public ActionContext getActionContext() {
        // With no providers the selection is null, and this call throws NullPointerException.
        return ((AbstractActionPanel) providerCombo.getSelectedItem()).getActionContext();
    }

    private AbstractActionPanel[] loadCards() {
        Class[] eventClasses = new InitDataEvent(context).dispatch().getEventClasses();
        // Sorting fixes the combo order regardless of the order in which the event returns the
        // classes.
        Arrays.sort(eventClasses, new ClassNameComparator());
        AbstractActionPanel[] result = new AbstractActionPanel[eventClasses.length];
        for (int i = 0; i < eventClasses.length; i++) {
            Class eventClass = eventClasses[i];
            // Produces one panel per class, stored at the same index as the sorted class array.
            AbstractActionPanel panel = new ResolveTypeEvent(context, targetClass, eventClass).dispatch().getResult();
            result[i] = panel;
        }
        return result;
    }

    protected void onOKAction() {
        // When validation fails nothing changes and the dialog stays open.
        if (((AbstractActionPanel) providerCombo.getSelectedItem()).isCorrect()) {
            setCanceled(false);
            // Hides the dialog rather than disposing it, so the selected panel can still be read
            // afterwards.
            setVisible(false);
        }
    }

    /**
     * The result has the same length and order as the input, and a null element makes getName
     * throw.
     */
    private String[] propertyNames(ObjectProperty[] properties) {
        String[] result = new String[properties.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = properties[i].getName();
        }
        return result;
    }

    /**
     * Gives static access to the private action from within the package.
     */
    static InsertTextAction getPropertyAction(PropertyPickerDialog dialog) {
        return dialog.propertyAction;
    }

    // Decodes an obfuscated string constant.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2f;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5, then interns the
     * result.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
