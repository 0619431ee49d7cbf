/*
 * Shows a dialog for editing a resource descriptor. Its content is a DelegatingResourcePanel built
 * from localized title and description texts plus the response of a ResourceEvent dispatched for
 * the given descriptor. getDescriptor later reads the edited descriptor back from that content.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;

final class ResourceDescriptorDialog extends StandardDialog {
    private static final String titleKey            = xor(toXorChars(""));
    private static final String panelTitleKey       = xor(toXorChars(""));
    private static final String panelDescriptionKey = xor(toXorChars(""));

    public ResourceDescriptorDialog(EventContext context, ResourceDescriptor resourceDescriptor) {
        // The title passed to super is empty because the real title is formatted from the content.
        // The content exists only once super has returned.
        super(null, "", new DelegatingResourcePanel(context, new StringResource(context, panelTitleKey).toString(),
                                                             new StringResource(context, panelDescriptionKey).toString(),
                                                             new ResourceEvent(context, resourceDescriptor).dispatch().getResponse()), context);
        // The titleKey resource is formatted with the content's toString().
        setTitle(new StringResource(context, titleKey).toString(content.toString()));

        this.packed = false;
        setSize(470, 650);
    }

    public ResourceDescriptor getDescriptor() {
        // The content must implement ResourceDescriptorHolder, or this cast fails. The value comes
        // from the panel, which was built from the event's response rather than from the
        // constructor argument.
        return ((ResourceDescriptorHolder)getContent()).getResource();
    }

    // Prepares an encoded string key for decoding.
    private static char[] toXorChars(String s) {
        char[] b;

        b = s.toCharArray();
        if (b.length == 1) {
            b[0] ^= 76;
        }

        return b;
    }

    // Decodes an encoded string key with a repeating five-value XOR key.
    private static String xor(char[] b) {
        char[] chars;
        int length;
        int i;
        int key;
        int position;

        chars  = b;
        length = chars.length;
        // In this loop, key holds the character being decoded, and the switch XORs it with the
        // value for its position.
        for (i = 0; length > i; i++) {
            position = i % 5;
            key = chars[i];

            switch (position) {
                case 0:
                    key ^= 114;
                    break;
                case 1:
                    key ^= 95;
                    break;

                case 2:
                    key ^= 122;
                    break;

                case 3:
                    key ^= 70;
                    break;

                default:
                    key ^= 76;
            }

            chars[i] = (char)key;
        }

        return new String(chars).intern();
    }
}
