/*
 * Context action that saves the service descriptor selected in a DomainPanel4. It first checks
 * that the loaded web configuration lists the descriptor's class, and shows an unsupported notice
 * if it does not. Next it requires the StartupChecker to report the domain as registered and a
 * descriptor to be selected. Only then does it dispatch the descriptor request, run the service
 * task dialog, store the descriptor in the panel, fire a NamedEvent and let the checker execute. A
 * PermissionException from any step becomes a notification, and any other throwable becomes an
 * ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class ServiceSaveAction extends ContextAction {

    private final DomainPanel4 owner;

    /**
     * Entries 0 and 1 are the permission notice, 2 and 3 the unsupported notice, 4 the description
     * and 5 the action name.
     */
    private static final String[] labels = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public ServiceSaveAction(EventContext context, DomainPanel4 owner) {
        super(context, labels[5], labels[4]);
        Assert.notNull(owner);
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            if (checkSupported()) {
                StartupChecker checker = new StartupChecker(context, owner.getName());
                if (!checker.isRegistered()) {
                    return;
                }
                ServiceDescriptor proto = owner.getSelectedDescriptor();
                if (proto == null) {
                    return;
                }
                new ServiceDescriptorRequest(context, proto, owner).dispatch();
                new ServiceTaskDialog(
                        context, owner.getName(), proto
                ).runTask();
                // The panel stores the descriptor only after the request dispatch and the task
                // dialog have returned without throwing.
                owner.saveDescriptor();
                new NamedEvent(context, owner.getName()).fire();
                checker.execute();
            }
        } catch (PermissionException eprm) {
            new Notification(context, labels[0], labels[1], 2).show();
        } catch (Throwable ex) {
            new ErrorEvent(context, ex, true).fire();
        }
    }

    /**
     * Compares the selected descriptor's runtime class against the loaded configuration. When the
     * class is missing, it shows the unsupported notice with the descriptor text and license type
     * and returns false. Configuration loading errors are thrown to actionPerformed, which reports
     * them.
     */
    private boolean checkSupported() throws Throwable {
        WebConfigurationProvider configuration = WebConfigurationProvider.load(context);
        ServiceDescriptor currentDescriptor = owner.getSelectedDescriptor();
        Class modelDescriptorClass = currentDescriptor.getClass();

        if (!configuration.containsClass(modelDescriptorClass)) {
            showUnsupported(currentDescriptor.toString(), configuration.getLicense().getType());
            return false;
        }

        return true;
    }

    private void showUnsupported(String modelDescriptor, String clientLicense) {
        new Notification(context, labels[3], labels[2]).show(new Object[] {modelDescriptor, clientLicense});
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) { // single-character strings get an extra XOR step
            chars[0] ^= 15;
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value rolling key
    private static String xorDecode(char[] chars) {
        final int lg = chars.length;
        for (int i = 0; i < lg; i++)
            chars[i] ^= i % 5 == 0 ? 78 : i % 5 == 1 ? 91 : i % 5 == 2 ? 55 : i % 5 == 3 ? 115 : 15;
        return new String(chars).intern();
    }
}
