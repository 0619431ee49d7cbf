/*
 * Opens an expression dialog for the expression currently held by an editor panel, typed against a
 * target class. The target class must be set first; until setTargetClass is called, triggering the
 * action does nothing.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.workflow.Expression;

import java.awt.event.ActionEvent;

final class ExpressionDialogAction extends ContextAction {

	private static final String actionName = xorDecode(xorChars(""));
	private static final String actionDescription = xorDecode(xorChars(""));

    private ExpressionEditorPanel2 expressionSource;

    private Class targetClass;


    public ExpressionDialogAction(EventContext context, ExpressionEditorPanel2 expressionSource) {
        super(context, actionName, actionDescription);
        Assert.notNull(expressionSource);
        this.expressionSource = expressionSource;
    }


    /**
     * Null is rejected, so once set the target class can be replaced but never cleared, and the
     * action stays active from then on.
     */
    public void setTargetClass(Class targetClass) {
        Assert.notNull(targetClass);
        this.targetClass = targetClass;
    }


    public void actionPerformed(ActionEvent e) {
        if (this.targetClass == null) {
            return;
        }

        // The expression is read at click time, so the dialog shows the editor's current content
        // rather than what it held at construction.
        Expression expression = this.expressionSource.getExpression();
        ExpressionDialog editor = new ExpressionDialog(this.context, this.targetClass, expression);
        editor.setVisible(true);

    }

    // Decodes an obfuscated string constant.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 28;
        }
        return chars;
    }

    /**
     * Same cyclic five-key XOR as the other panels but with its own keys, used only for the two
     * action texts.
     */
    private static String xorDecode(char[] cipherText) {
        for (int i = 0, plainTextLength = cipherText.length, j = plainTextLength; j > i; i++, plainTextLength = j) {
            cipherText[i] = (char) (cipherText[i] ^ (char) (i % 5 == 3?(char) 68:(i % 5 == 1?(char) 84:(i % 5 == 4?(char) 28:(i % 5 == 2?(char) 25:(char) 54)))));
        }
        return new String(cipherText).intern();
    }
}
