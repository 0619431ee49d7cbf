/*
 * Workflow action that writes its configured message to standard output and reports the same text
 * as its result.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;

/**
 * Action that prints a message to stdout.
 */
public class SystemOutAction extends AbstractAction {

    private static final String DESCRIPTION = decodeString(toXorChars(""));
    /**
     * A single memo-typed descriptor followed by the inherited log descriptor.
     */
    private static final PropertyDescriptor DESCRIPTORS[] = new PropertyDescriptor[]{
            new PropertyDescriptor(decodeString(toXorChars("")), true, new MemoField()),
            LOG_ACTION_DESCRIPTOR
    };

    private String message;

    public SystemOutAction() {
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setMessage(String message) {
        // Nothing is validated here, so a null message is stored; execute then prints null and
        // leaves resultMessage null.
        this.message = message;
    }

    protected void execute() throws Exception {
        System.out.println(message);
        resultMessage = message;
    }

    /**
     * Returns the characters of text, XORing the sole character with a constant only when the
     * length is one.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 108;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // XORs each character in place with a constant cycled by index modulo 5, then interns the
        // result.
        for (int i = 0, length = chars.length; i  < length; chars[i] ^= i % 5 == 0 ? 74 : i % 5 == 1 ? 77 : i % 5 == 2 ? 122 : i % 5 == 3 ? 90 : 108, i++) ;
        return new String(chars).intern();
    }

}
