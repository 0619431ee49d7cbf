/*
 * Wizard page that wraps a DomainPanel3 as its content panel and labels its tab with a title and a
 * message, both looked up as StringResources in the event context. Each accessor casts
 * contentPanel back to DomainPanel3 and forwards the call. The hostname maps to the inner panel's
 * name and the username to its description. Correctness and the resulting DomainDescriptor come
 * straight from the inner panel. The two constructors differ only in how the inner panel is built:
 * one passes a boolean flag, the other an existing descriptor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

public final class DomainPanel5 extends AbstractWizardPanel
{
    private static final String titleKey = xorDecode(xorChars(""));
    private static final String messageKey = xorDecode(xorChars(""));


    public DomainPanel5(EventContext context)
    {
        super(context, new DomainPanel3(context, true));
        // titleKey and messageKey are resource keys, resolved against super.context rather than
        // shown directly as text.
        tabPane.addContentLabel((new StringResource(super.context, titleKey)).toString(), (new StringResource(super.context, messageKey)).toString());
    }


    public DomainPanel5(EventContext context, DomainDescriptor descriptor)
    {
        super(context, new DomainPanel3(context, descriptor));
        tabPane.addContentLabel((new StringResource(super.context, titleKey)).toString(), (new StringResource(super.context, messageKey)).toString());
    }

    public String getHostname()
    {
        // The cast relies on contentPanel being the DomainPanel3 passed to super in both
        // constructors; any other content type makes every accessor throw ClassCastException.
        DomainPanel3 panel = (DomainPanel3)contentPanel;
        return panel.getName();
    }

    public void setHostname(String hostname)
    {
        DomainPanel3 panel = (DomainPanel3)contentPanel;
        panel.setName(hostname);
    }

    public String getUsername()
    {
        DomainPanel3 panel = (DomainPanel3)contentPanel;
        return panel.getDescription();
    }

    public void setUsername(String username)
    {
        DomainPanel3 panel = (DomainPanel3)contentPanel;
        panel.setDescription(username);
    }

    public DomainDescriptor getDescriptor()
    {
        DomainPanel3 panel = (DomainPanel3)contentPanel;
        return panel.getDomainDescriptor();
    }

    public boolean isCorrect()
    {
        DomainPanel3 panel = (DomainPanel3)contentPanel;
        return panel.isCorrect();
    }

    public String toString()
    {
        return contentPanel.toString();
    }

    private static char[] xorChars(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character string gets this extra XOR with 91; other lengths are left
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 91;
        }
        return chars;
    }

    // Restores an obfuscated string constant with a rotating XOR key.
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int value = chars[i];
            // The key is picked by index mod 5 from 25, 39, 26, 38 and 91, so index 4 uses 91 and
            // index 5 starts the cycle again at 25.
            int key = ((i % 5 == 0) ? 25 :
                    (i % 5 == 1) ? 39 :
                            (i % 5 == 2) ? 26 :
                                    (i % 5 == 3) ? 38 : 91);
            value ^= key;
            chars[i] = (char)value;
        }
        return new String(chars).intern();
    }
}
