/*
 * Context action whose only behavior is to reload a given DomainPanel6 when it is triggered. Its
 * two constructor texts come from a static table built by the two XOR helpers below.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class DelegatingAction extends ContextAction
{
    private final DomainPanel6 target;

    public DelegatingAction(EventContext context, DomainPanel6 target)
    {
        super(context, encodedKeys[0], encodedKeys[1]);
        // The target is required up front because actionPerformed calls it with no null check.
        Assert.notNull(target);
        this.target = target;
    }

    public void actionPerformed(ActionEvent e)
    {
        target.reload();
    }

    // Decodes the obfuscated string constants of this class
    private static char[] xorChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x4d;
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (char) (i % 5 == 4 ? 77 : (i % 5 == 3 ? 105 : (i % 5 == 2 ? 123 : (i % 5 == 1 ? 17 : 97))));
        }
        return new String(chars).intern();
    }

    /**
     * Both entries are built at class initialization by xorChars and then xorDecode. The
     * constructor passes index 0 and index 1 to ContextAction as its two text arguments.
     */
    private static final String[] encodedKeys = {xorDecode(xorChars("")), xorDecode(xorChars(""))};

}
