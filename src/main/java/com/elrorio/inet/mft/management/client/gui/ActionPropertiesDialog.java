/*
 * Dialog that hosts a property-editing panel for a workflow action. The panel is obtained by
 * dispatching a ResolveTypeEvent for the source class and the action's class, and it is handed the
 * action context. A single button bound to an InsertTextAction, built from the property names, is
 * placed beside it. OK hides the dialog only when the panel reports correct input; callers then
 * read the edited context through getActionContext.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JPanel;

final class ActionPropertiesDialog extends StandardDialog {

    private static final String titleKey = decodeXor(toXorChars(""));

    private static final String[] labelKeys = new String[]{
        decodeXor(toXorChars("")),
        decodeXor(toXorChars(""))
    };

    private static final Dimension dialogSize = new Dimension(500, 450);

    private final AbstractActionPanel propertyPanel;
    private final InsertTextAction applyAction;

    public ActionPropertiesDialog(EventContext context, ActionContext actionContext,
                                  Class sourceClass, ObjectProperty[] properties) {
        // The content uses a BorderLayout with a 12-pixel vertical gap, and the two label keys
        // serve as its layout constraints.
        super(null, new StringResource(context, titleKey).toString(), new JPanel(new BorderLayout(0, 12)), context);
        // this.context is the one the superclass constructor stored.
        ResolveTypeEvent event = new ResolveTypeEvent(this.context, sourceClass, actionContext.getActionClass());
        propertyPanel = event.dispatch().getResult();
        propertyPanel.setActionContext(actionContext);
        applyAction = new InsertTextAction(this.context, getPropertyNames(properties));

        JButton b = new JButton(applyAction);
        b.addFocusListener(new FocusForwarder(this));
        JPanel buttons = UITools.createButtonsPanel(new JButton[]{b}, 2);

        getContent().add(buttons, labelKeys[1]);
        getContent().add(propertyPanel, labelKeys[0]);

        // Turns off packing and gives the dialog a fixed size of 500 by 450 instead.
        packed = false;
        setSize(dialogSize);
    }

    public ActionContext getActionContext() {
        return propertyPanel.getActionContext();
    }

    /**
     * When the panel rejects its input, the dialog stays visible and its canceled state is not
     * changed.
     */
    protected void onOKAction() {
        if (propertyPanel.isCorrect()) {
            setCanceled(false);
            setVisible(false);
        }
    }

    /**
     * Keeps the order of the properties, so name i belongs to properties[i].
     */
    private String[] getPropertyNames(ObjectProperty[] properties) {
        String[] result = new String[properties.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = properties[i].getName();
        }
        return result;
    }

    /**
     * Static accessor that lets other classes in the package reach a dialog's apply action.
     */
    static InsertTextAction getApplyAction(ActionPropertiesDialog dialog)
    {
        return dialog.applyAction;
    }
    
    /**
     * Returns the characters of str; when the input is a single character, that character is XORed
     * with a fixed value.
     */
    private static char[] toXorChars(String str){
      char[] arr = str.toCharArray();
      if(arr.length == 1)
        arr[0] ^= 55;
      return arr;
    }
    
    /**
     * XORs each character in place with one of five fixed values, chosen by index mod 5, and then
     * interns the resulting string.
     */
    private static String decodeXor(char[] arr){
      int lim = arr.length;
      for(int i = 0; i < lim; i++)
        arr[i] ^= i % 5 == 0 ? 71 : i % 5 == 1 ? 34 : i % 5 == 2 ? 50 : i % 5 == 3 ? 92 : 55;
      return new String(arr).intern();
    }
}
