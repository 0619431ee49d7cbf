/*
 * A dialog that shows a ResourceDescriptorPanel and reads back the resource chosen in it, titled
 * by a StringResource built from a decoded key.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;

final class ResourceSelectionDialog extends StandardDialog {

    private static final String titleKey = xorDecode(toXorChars(""));

    public ResourceSelectionDialog(EventContext eventContext) {
        super(null, ((new StringResource(eventContext, titleKey)).toString()), new ResourceDescriptorPanel(eventContext, true), eventContext);
        // Clears the inherited packed field before fixing the size at 470 by 650 pixels.
        this.packed = false;
        this.setSize(470, 650);
    }

    public ResourceDescriptor getResourceDescriptor() {
        // The cast holds because the constructor installs a ResourceDescriptorPanel as the
        // content.
        ResourceDescriptorPanel panel = (ResourceDescriptorPanel)this.getContent();
        return panel.getResource();
    }

    // Inputs shorter than two chars get an extra XOR on their first char
    private static char[] toXorChars(String e) {
        char[] string = e.toCharArray();
        if(string.length == 1) {
            // Example: a one-char input is XORed here with 19 and then with 105 at index 0 in
            // xorDecode, a net XOR of 122.
            string[0] ^= 19;
        }
        return string;
    }

    // Decodes a string constant with a rotating five-key XOR
    private static String xorDecode(char[] chars) {
        char[] decoded = chars;
        int len = chars.length;

        for(int i = 0; i < len; ++i) {
            switch(i % 5) {
                case 0:
                    decoded[i] = (char)(decoded[i] ^ 105);
                    break;
                case 1:
                    decoded[i] = (char)(decoded[i] ^ 41);
                    break;
                case 2:
                    decoded[i] = (char)(decoded[i] ^ 91);
                    break;
                case 3:
                    decoded[i] = (char)(decoded[i] ^ 62);
                    break;
                default:
                    decoded[i] = (char)(decoded[i] ^ 19);
            }
        }

        return (new String(decoded)).intern();
    }
}
