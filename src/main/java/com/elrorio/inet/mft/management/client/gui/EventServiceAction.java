/*
 * Saves a domain's triggers. First the web configuration must contain a class loaded by name; if
 * it does not, a notification naming the license type is shown and the action stops. Otherwise an
 * EventServiceDescriptor built from the panel's triggers is sent through ServiceDescriptorTask,
 * and the panel is asked to refresh. Every throwable, including a failure in loadClass, ends as an
 * ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class EventServiceAction extends ContextAction {

    private final DomainTriggersPanel descriptor;
    /**
     * Filled from strings[4] on the first check and reused by every instance after that.
     */
    static Class triggerClass;
    /**
     * Entries 3 and 2 are the action name and description, 0 and 1 go to the notification, and 4
     * names the class to check.
     */
    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };

    public EventServiceAction(EventContext context, DomainTriggersPanel descriptor) {
        super(context, strings[3], strings[2]);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            // A failed check returns before any triggers are read or any task runs.
            if (!checkRequirements()) return;
            Trigger[] triggers = this.descriptor.getTriggers();

            new ServiceDescriptorTask(context, descriptor.getName(), new EventServiceDescriptor(triggers)).runAndCheck();
            // Runs only after runAndCheck returns; a failure skips the refresh and goes to the
            // catch block.
            descriptor.refreshTriggers();

        }
        catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    private boolean checkRequirements() throws Throwable {
        WebConfigurationProvider configuration = WebConfigurationProvider.load(context);
        if (!configuration.containsClass(triggerClass == null ? (triggerClass = loadClass(strings[4])) : triggerClass)) {
            // The license type is passed to the notification's show as its argument.
            showNotification(configuration.getLicense().getType());
            return false;
        }
        return true;
    }

    private void showNotification(String licenseType) {
        new Notification(context, strings[0], strings[1], 0).show(licenseType);
    }

    /**
     * A missing class becomes NoClassDefFoundError with the original cause and is rethrown
     * unchecked, so checkRequirements passes it up to the catch block in actionPerformed.
     */
    static Class loadClass(java.lang.String name) {
        try {
            try {
                return Class.forName(name);
            }
            catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // First decoding step for obfuscated string constants.
    private static char[] decodeChars(java.lang.String value) {
        char[] c = value.toCharArray();
        // A one-character value is XORed here and then again with the index-0 key in decodeString.
        if (c.length == 1) c[0] = (char) (c[0] ^ ';');
        return c;
    }

    private static java.lang.String decodeString(char[] value) {
        for (int i = 0, l = value.length; i < l; i++) {
            // Keys repeat with the index mod 5; the result is interned.
            value[i] = (char) (value[i] ^
                    (i % 5 == 0 ? 7 :
                            (i % 5 == 1 ? 69 :
                                    (i % 5 == 2 ? 74 :
                                            (i % 5 == 3 ? 112 : ';')))));
        }
        return new java.lang.String(value).intern();
    }

    // Rethrows a throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
