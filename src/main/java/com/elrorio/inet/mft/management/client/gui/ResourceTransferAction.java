/*
 * Lets the user pick a resource in a ResourceSelectionDialog, checks that the web configuration
 * contains a required class, uploads the resource with a DescriptorTask and only then adds it to
 * the ResourceTableModel. The same dialog is shown again after a duplicate pick or any failed
 * check or upload, until the user cancels, picks nothing, or an upload succeeds. Failures in the
 * check or the upload are reported through ErrorEvent, while a missing class or a duplicate pick
 * produces a Notification.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

final class ResourceTransferAction extends ContextAction {
    private final ResourceTableModel selectionHandler;
    private final String profileName;
    /**
     * Holds the class checked by checkPermission, loaded on first use and reused afterwards.
     */
    static Class resourceClass;
    /**
     * Indexed by the code below: 0 is the class name for checkPermission, 1 and 2 the
     * missing-class notification, 3 and 4 the duplicate notification, 5 and 6 the action name and
     * description.
     */
    private static final String[] strings = {xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    public ResourceTransferAction(EventContext eventContext,
            String profileName, ResourceTableModel selectionHandler) {
        super(eventContext, strings[5], strings[6]);
        Assert.notNull(profileName);
        this.profileName = profileName;
        Assert.notNull(selectionHandler);
        this.selectionHandler = selectionHandler;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Read once per click: when true, a duplicate pick is still uploaded after its
        // notification; when false, the dialog is shown again.
        boolean enabled = ListenerEvent.enabled;
        ResourceSelectionDialog dialog = new ResourceSelectionDialog(
                this.context);
        // showDialog returns true on cancel, so each pass shows the dialog again until the user
        // cancels.
        while (!this.showDialog(dialog)) {
            ResourceDescriptor descriptor = dialog.getResourceDescriptor();
            // A closed dialog with nothing chosen ends the action without uploading.
            if (descriptor == null)
                return;
            if (this.selectionHandler.containsDescriptor(descriptor)) {
                new Notification(this.context, strings[4], strings[3],
                        0).show(descriptor);
                if (!enabled) {
                    continue;
                }
            }
            // checkPermission runs first and short-circuits the upload; the descriptor is added to
            // the model only if both succeed.
            if (this.checkPermission() && this.uploadResource(descriptor)) {
                this.selectionHandler.addDescriptor(descriptor);
                return;
            }
        }
    }

    private boolean showDialog(ResourceSelectionDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        // Returns true when the user cancelled; the dialog is disposed after each display and
        // reshown on the next call.
        return dialog.isCanceled();
    }

    private boolean uploadResource(ResourceDescriptor descriptor) {
        try {
            DescriptorTask task = new DescriptorTask(this.context,
                    this.profileName, descriptor);
            task.execute6();
            return true;
        } catch (Throwable throwable) {
            new ErrorEvent(this.context, throwable, true).fire();
            return false;
        }
    }

    private boolean checkPermission() {
        try {
            WebConfigurationProvider provider = WebConfigurationProvider
                    .load(this.context);
            // When the class is missing, the notification shows the license type and false is
            // returned, so nothing is uploaded.
            if (provider.containsClass(resourceClass == null ? (resourceClass = loadClass(strings[0]))
                    : resourceClass)) {
                return true;
            } else {
                new Notification(this.context, strings[1], strings[2],
                        0).show(provider.getLicense().getType());
                return false;
            }
        } catch (Throwable throwable) {
            new ErrorEvent(this.context, throwable, true).fire();
            return false;
        }
    }

    /**
     * A ClassNotFoundException becomes a NoClassDefFoundError, which rethrow passes on unchecked,
     * so callers need no throws clause.
     */
    static Class loadClass(String s) {
        try {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Only a one-character input has its character XORed with a fixed key; empty or longer input
     * is returned unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '\'');
        }
        return chars;
    }

    // XORs each character with a key chosen by its position
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int xorValue = switch (i % 5) {
                case 0 -> 63;
                case 1 -> 33;
                case 2 -> 32;
                case 3 -> 26;
                default -> 39;
            };
            chars[i] = (char) (chars[i] ^ xorValue);
        }
        // Interned so equal results share one String instance.
        return new String(chars).intern();
    }

    /**
     * The unchecked cast lets any Throwable, checked or not, escape undeclared; the
     * RuntimeException return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
        throw ((T) ex);
    }

}
