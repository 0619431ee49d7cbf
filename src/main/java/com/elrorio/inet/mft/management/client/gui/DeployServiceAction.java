/*
 * Deploys a service described by a DomainPanel6. The panel must first validate, then pass a
 * license check on the descriptor's runtime class and a StartupChecker registration check. The
 * action then sends a ServiceDescriptorRequest, runs a StartServiceTask2 with the descriptor and
 * log configuration, applies the panel's changes and runs the checker. A PermissionException from
 * the try block shows a notification, and every other Throwable from it is fired as an ErrorEvent.
 * The action's labels come from strings[2] and strings[3], built by prepare and decode during
 * class initialization.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class DeployServiceAction extends ContextAction {

    private final DomainPanel6 serviceSource;
    private static final String[] strings = {decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    public DeployServiceAction(EventContext context, DomainPanel6 serviceSource) {
        super(context, strings[2], strings[3]);
        Assert.notNull(serviceSource);
        this.serviceSource = serviceSource;
    }

    public void actionPerformed(ActionEvent event) {
        // Validation runs outside the try, so an invalid panel returns before any configuration is
        // loaded.
        if (!serviceSource.isCorrect()) {
            return;
        }
        try {
            if (!checkAccess()) {
                return;
            }

            StartupChecker checker = new StartupChecker(context, serviceSource.getName());
            if (!checker.isRegistered()) {
                return;
            }

            ServiceDescriptor descriptor = serviceSource.getDescriptor();
            LogConfiguration logConfiguration = serviceSource.getLogConfiguration();

            // A missing descriptor or log configuration ends the action silently, with no request
            // sent.
            if (descriptor == null || logConfiguration == null) {
                return;
            }

            new ServiceDescriptorRequest(
              context, descriptor, serviceSource
            ).dispatch();

            new StartServiceTask2(
              context, serviceSource.getName(), descriptor, logConfiguration
            ).runAndVerify();

            serviceSource.applyChanges();
            checker.execute();
        }
        catch (PermissionException e) {
            new Notification(context, strings[0], strings[1], 2).show();
        }
        catch (Throwable error) {
            new ErrorEvent(context, error, true).fire();
        }
    }

    private boolean checkAccess() throws Throwable {
        WebConfigurationProvider config = WebConfigurationProvider.load(context);
        ServiceDescriptor descriptor = serviceSource.getDescriptor();
        // The check uses the descriptor's runtime class. On failure the notification gets two
        // arguments: the descriptor's toString and the license type.
        if (!config.containsClass(descriptor.getClass())) {
            showFailure(descriptor.toString(), config.getLicense().getType());
            return false;
        }
        return true;
    }

    private void showFailure(String descriptor, String evaluation) {
        new Notification(context, strings[5], strings[4])
          .show(new Object[] {descriptor, evaluation});
    }

    // Decodes the string constants of this class.
    private static char[] prepare(String s) {
        // Only a one-character input is changed here, XORed with 0x7a; decode then XORs it again
        // with its index-0 key.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7a;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
