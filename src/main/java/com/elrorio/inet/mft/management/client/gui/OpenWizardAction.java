/*
 * A context action bound to Ctrl+A that runs a LoadingWindow to completion and then invokes
 * ExecuteAllAction with the DomainTabRegistry. Any Throwable from either step is reported as an
 * ErrorEvent rather than propagated. Its name and description are static strings built at class
 * load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.DomainTabRegistry;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class OpenWizardAction extends ContextAction
{
    public OpenWizardAction(EventContext context, DomainTabRegistry client)
    {
        // The accelerator is set before the client is checked, so a null client fails construction
        // only after that call.
        super(context, actionName, actionDescription);
        // Ctrl+A
        setAccelerator(65, 2);
        Assert.notNull(client);
        this.client = client;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        try
        {
            // runAndCheck throws on failure, which skips ExecuteAllAction.
            new LoadingWindow(context).runAndCheck();
            // ExecuteAllAction is called directly with a null event rather than through the event
            // queue.
            new ExecuteAllAction(context, client).actionPerformed(null);
        }
        catch (Throwable t)
        {
            new ErrorEvent(context, t, true).fire();
        }
    }

    private final DomainTabRegistry client;
    /**
     * Both strings are set when the class is initialized, before any constructor passes them to
     * super.
     */
    private static final String actionName = xorDecode(xorChars(""));
    private static final String actionDescription = xorDecode(xorChars(""));

    /**
     * Returns the characters of s; exactly one character receives an extra XOR here.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 27;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by position modulo 5 and returns
     * the interned String.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0: {
                    key = 15;
                    break;
                }
                case 1: {
                    key = 89;
                    break;
                }
                case 2: {
                    key = 57;
                    break;
                }
                case 3: {
                    key = 71;
                    break;
                }
                default: {
                    key = 27;
                    break;
                }
            }
            chars[i] = (char)(c ^ key);
        }
        return new String(chars).intern();
    }
}
