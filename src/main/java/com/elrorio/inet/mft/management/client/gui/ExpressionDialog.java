/*
 * Shows an expression panel in a standard dialog and, on OK, evaluates the expression and reports
 * success or failure through a notification. The dialog builds its own OK and Cancel actions.
 * initOkAction2 and initCancelAction2 take labels and mnemonics from a resource bundle and bind
 * Enter and Escape on the content panel to those actions through shared action keys. All resource
 * keys are static strings unmasked at class load by toXorChars then decodeXor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.workflow.Expression;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

class ExpressionDialog extends StandardDialog {

    private final ExpressionPanel expressionPanel;

    /**
     * Index 0 is the property key under which both actions get their mnemonic. Index 1 is the
     * action-map key bound to Escape, and index 2 is the one bound to Enter.
     */
    private static final String[] actionKeys = new String[]{
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars(""))
    };

    private static final String okLabelKey = decodeXor(toXorChars(""));
    private static final String okMnemonicKey = decodeXor(toXorChars(""));
    private static final String cancelLabelKey = decodeXor(toXorChars(""));
    private static final String cancelMnemonicKey = decodeXor(toXorChars(""));
    private static final String successMessageKey = decodeXor(toXorChars(""));
    private static final String failureMessageKey = decodeXor(toXorChars(""));
    private static final String titleKey = decodeXor(toXorChars(""));

    public ExpressionDialog(EventContext context, Class objectType, Expression expression) {
        super(null, new StringResource(context, titleKey).toString(),
            new ExpressionPanel(context, objectType, expression), context);
        // The superclass stores the panel passed to it as content. The cast keeps a typed
        // reference so onOKAction can call evaluate.
        expressionPanel = (ExpressionPanel) content;
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        packed = false;
        setSize(new Dimension(360, 400));
    }

    protected void initOkAction2(ResourceBundle resources) {
        okAction = new OkAction(this, resources.getString(okLabelKey));
        // The mnemonic is the first character of the bundle text, boxed as an Integer. An empty
        // text would make charAt(0) throw StringIndexOutOfBoundsException.
        okAction.putValue(actionKeys[0],
            new Integer(resources.getString(okMnemonicKey).charAt(0)));
        // WHEN_IN_FOCUSED_WINDOW makes Enter reach the OK action wherever focus sits in the
        // dialog, not only on the content panel.
        content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), actionKeys[2]);
        content.getActionMap().put(actionKeys[2], okAction);
    }

    /**
     * The evaluation result only selects which message is shown; no close call is made here. The
     * success notification passes an extra argument of 1 that the failure one lacks.
     */
    protected void onOKAction() {
        if (expressionPanel.evaluate()) {
            new Notification(context, titleKey, successMessageKey, 1).show();
        } else {
            new Notification(context, titleKey, failureMessageKey).show();
        }
    }

    protected void initCancelAction2(ResourceBundle resources) {
        cancelAction = new ToolbarAction(this, resources.getString(cancelLabelKey));
        cancelAction
            .putValue(actionKeys[0], new Integer(resources.getString(cancelMnemonicKey).charAt(0)));
        // Escape is bound the same way as Enter, so it reaches the cancel action from anywhere in
        // the window.
        content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), actionKeys[1]);
        content.getActionMap().put(actionKeys[1], cancelAction);
    }

    /**
     * A static accessor that lets other classes in the package run the cancel handling of a given
     * dialog.
     */
    static void cancel(ExpressionDialog dialog) {
        dialog.onCancelAction();
    }

    /**
     * A single-character input is XORed with 12 first. Longer ones are returned unchanged for
     * decodeXor.
     */
    private static char[] toXorChars(String string) {
        final char[] buffer = string.toCharArray();
        if (buffer.length == 1)
            buffer[0] ^= 12;
        return buffer;
    }

    // Reverses the XOR masking applied to the string constants
    private static String decodeXor(char[] buffer)
    {
        // The key depends on position modulo 5: 15, 121, 121, 26, 12. For example, position 6
        // gives 6 % 5 = 1 and key 121.
        for (int i = 0, n = buffer.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 12;
                    break;
            }
            buffer[i] ^= key;
        }

        return new String(buffer).intern();
    }
}
