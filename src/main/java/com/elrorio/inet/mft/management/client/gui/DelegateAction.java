/*
 * A context action that ignores its ActionEvent and forwards each invocation to the given
 * PasswordDomainPanel by calling refreshPanel. Its name and description come from a static
 * two-element label array built at class load by the XOR helpers below.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class DelegateAction extends ContextAction
{
    public DelegateAction(EventContext context, PasswordDomainPanel panel)
    {
        // labels[1] is passed in the name position and labels[0] in the description position, the
        // same argument order the other ContextAction subclasses here use, so swapping the array
        // entries swaps the texts.
        super(context, labels[1], labels[0]);
        Assert.notNull(panel);
        delegate = panel;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        delegate.refreshPanel();
    }

    private final PasswordDomainPanel delegate;
    /**
     * The array is built during class initialization, so it is filled before any constructor reads
     * it.
     */
    private static final String[] labels = {
            xorDecode(xorChars("")),
            xorDecode(xorChars(""))
    };

    /**
     * Returns the characters of s; a single-character string has that character XORed here before
     * xorDecode XORs it again.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 117;
        }
        return chars;
    }

    /**
     * Replaces each character in place with itself XOR a key picked by i % 5, then interns the
     * resulting String; the caller's array is changed.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0: {
                    key = 114;
                    break;
                }
                case 1: {
                    key = 45;
                    break;
                }
                case 2: {
                    key = 109;
                    break;
                }
                case 3: {
                    key = 7;
                    break;
                }
                default: {
                    key = 117;
                    break;
                }
            }
            chars[i] = (char)(c ^ key);
        }
        return new String(chars).intern();
    }
}
