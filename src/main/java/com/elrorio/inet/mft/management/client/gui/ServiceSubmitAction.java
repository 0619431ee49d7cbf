/*
 * Action that submits the service being edited in a ServiceTabPanel. It first checks that the
 * loaded web configuration contains the descriptor's class, and tells the user if it does not. It
 * then requires the StartupChecker to report the named service as registered. After that it runs a
 * ServiceStartTask3 with the descriptor, refreshes the tab from its editor and finally runs the
 * checker. Any Throwable along the way is fired as an ErrorEvent rather than escaping
 * actionPerformed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class ServiceSubmitAction extends ContextAction
{
    private final ServiceTabPanel descriptorProvider;
    /**
     * Indices 0 and 1 are the action name and description; index 3 is the unsupported-notification
     * title and index 2 its message.
     */
    private static final String[] actionStrings = new String[] {xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars(""))};
    public ServiceSubmitAction(EventContext context, ServiceTabPanel descriptorProvider) {
        super(context, actionStrings[0], actionStrings[1]);

        Assert.notNull(descriptorProvider);
        this.descriptorProvider = descriptorProvider;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            if (!isDescriptorSupported()) {
                return;
            }

            StartupChecker checker = new StartupChecker(context, descriptorProvider.getName());
            if(!checker.isRegistered()) {
                return;
            }

            // The descriptor is fetched again rather than reused from isDescriptorSupported, so a
            // null here also ends the action without a message.
            ServiceDescriptor descriptor = descriptorProvider.getService();
            if(descriptor == null) {
                return;
            }
            new ServiceStartTask3(context, descriptorProvider.getName(), descriptor).runTask();
            // Reached only if runTask returns normally; a failing task throws, which skips this
            // refresh and checker.execute and ends in the ErrorEvent.
            descriptorProvider.updateFromEditor();

            checker.execute();
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    private boolean isDescriptorSupported() throws Throwable {
        WebConfigurationProvider config = WebConfigurationProvider.load(context);
        ServiceDescriptor descriptor = descriptorProvider.getService();
        if(descriptor == null) {
            return false;
        }
        if(!config.containsClass(descriptor.getClass())) {
            // The message receives two arguments: the descriptor's text first and then the license
            // type.
            showUnsupportedMessage(descriptor.toString(), config.getLicense().getType());
            return false;
        }

        return true;
    }

    private void showUnsupportedMessage(String text, String type) {
        new Notification(context, actionStrings[3], actionStrings[2]).show(new Object[] {text, type});
    }

    private static char[] xorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 4;
        }
        return chars;
    }

    // Restores an obfuscated string constant with a rotating XOR key.
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int value = chars[i];
            // The key cycles by index mod 5 through 90, 71, 127, 120 and 4, so index 1 uses 71.
            int key = ((i % 5 == 0) ? 90 :
                    (i % 5 == 1) ? 71 :
                            (i % 5 == 2) ? 127 :
                                    (i % 5 == 3) ? 120 : 4);
            value ^= key;
            chars[i] = (char)value;
        }
        return new String(chars).intern();
    }
}
