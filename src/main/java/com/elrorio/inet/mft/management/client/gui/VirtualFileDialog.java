/*
 * A StandardDialog built around a VirtualFileDescriptorPanel, which starts blank for creating a
 * file descriptor or filled in for editing one. The two constructors differ in the panel's boolean
 * flag, in the edit title, and in loading an existing descriptor. getSelectedFile builds a
 * descriptor from whatever the panel holds when it is called.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;

/**
 * This dialog allows to edit properties of {@link VirtualFileDescriptor}.
 *
 * @see StandardDialog
 */

public final class VirtualFileDialog extends StandardDialog {

    //
    // Fields
    //

    private final VirtualFileDescriptorPanel panel;

    //
    // Statics
    //

    private static final String titleKey = xorDecode(toXorChars(""));
    /**
     * The edit-mode title replaces the one given to the superclass once construction has reached
     * the body.
     */
    private static final String editTitleKey = xorDecode(toXorChars(""));

    //
    // Init
    //

    public VirtualFileDialog(EventContext context, ResourceDescriptor[] descriptors) {
        // The panel is created inline for the super call and then recovered through getContent,
        // because a field cannot be assigned before super runs.
        super(null, new StringResource(context, titleKey).toString(), new VirtualFileDescriptorPanel(context, descriptors, true), context);
        panel = (VirtualFileDescriptorPanel)getContent();
    }

    public VirtualFileDialog(EventContext context, VirtualFileDescriptor descriptor, ResourceDescriptor[] resources) {
        // The panel flag is false here and true in the create constructor.
        super(null, new StringResource(context, titleKey).toString(), new VirtualFileDescriptorPanel(context, resources, false), context);
        panel = (VirtualFileDescriptorPanel)getContent();
        setTitle(new StringResource(this.context, editTitleKey).toString());
        // The panel must already be assigned from getContent before the descriptor can be loaded
        // into it.
        panel.loadDescriptor(descriptor);
    }

    //
    // Access
    //

    /**
     * Returns selected file.
     *
     * @return selected file
     * @see VirtualFileDescriptor
     * @see VirtualFileDialog#VirtualFileDialog(EventContext, VirtualFileDescriptor, ResourceDescriptor[])
     */

    public VirtualFileDescriptor getSelectedFile() {
        // Each call builds a new descriptor from the panel's current state.
        return panel.createFileDescriptor();
    }

    //
    // Private operations
    //

    private static String xorDecode(char[] cs) {
        for(int i = 0, k = cs.length; i < k; ++i) {
            // Each char is XORed with one of five values chosen by its index modulo 5.
            cs[i] = (char)(cs[i] ^ (char)((i % 5 == 0) ? 104 : (i % 5 == 1) ? 63 : (i % 5 == 2) ? 27 : (i % 5 == 3) ? 106 : 40));
        }

        return new String(cs).intern();
    }

    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();

        // A one-char input is pre-XORed with the index-4 value of the decode cycle.
        if (cs.length == 1) {
            cs[0] ^= 0x28;
        }

        return cs;
    }

}
