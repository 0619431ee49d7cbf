/*
 * Deploys the services configured in a ConnectionLimitsPanel. It first checks each service
 * descriptor against the loaded WebConfigurationProvider and notifies the user of the first
 * unsupported one. It then requires a StartupChecker to report registration, runs
 * ServiceStartTask2 with the descriptors, applies the panel's controls to them and runs the
 * checker. Any Throwable along the way is reported as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class ServiceDeployAction extends ContextAction {

    private final ConnectionLimitsPanel panel;
    private static final String[] labels = {
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars(""))
    };

    public ServiceDeployAction(EventContext context, ConnectionLimitsPanel panel) {
        // The second label is passed before the first here.
        super(context, labels[1], labels[0]);
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            if(!this.checkServicesSupported()) {
                return;
            }

            StartupChecker startup = new StartupChecker(context, panel.getName());
            if(!startup.isRegistered()) {
                return;
            }

            // Descriptors are built a second time after the check; a null result skips the
            // deployment steps without an error.
            ServiceDescriptor[] descriptors = panel.buildServiceDescriptors();
            if(descriptors != null) {
                // These three calls run in this order; if the task throws, the panel is not
                // updated and startup.execute is not reached.
                new ServiceStartTask2(context, panel.getName(), descriptors).run5();
                panel.applyControlsToDescriptors();
                startup.execute();
            }

        } catch (Throwable t) {
            (new ErrorEvent(context, t, true)).fire();
        }
    }

    private boolean checkServicesSupported() throws Throwable {
        // When true, the loop checks only the first descriptor.
        boolean flag = ConnectionLimitsPanel.updating;

        WebConfigurationProvider conf = WebConfigurationProvider.load(context);
        ServiceDescriptor[] descriptors = panel.buildServiceDescriptors();
        int i = 0;
        // A null descriptor array throws here and is reported by the ErrorEvent handler in
        // actionPerformed.
        while(i < descriptors.length) {
            ServiceDescriptor descriptor = descriptors[i];

            if (!conf.containsClass(descriptor.getClass())) {
                // The descriptor's toString and the license type fill the notification's message
                // arguments.
                this.notifyUnsupported(descriptor.toString(), conf.getLicense().getType());
                return false;
            }
            ++i;
            if(flag)
                break;
        }

        return true;
    }

    private void notifyUnsupported(String serviceName, String type) {
        (new Notification(context, labels[2], labels[3], 0)).show (
                new Object[] {serviceName, type});
    }

    // Inputs shorter than two chars get an extra XOR on their first char
    private static char[] xorChars(String str) {
        char[] string = str.toCharArray();
        if(string.length == 1) {
            // Example: a one-char input is XORed here with 126 and then with 89 at index 0 in
            // xorDecode, a net XOR of 39.
            string[0] ^= 126;
        }
        return string;
    }

    // Decodes a string constant with a rotating five-key XOR
    private static String xorDecode(char[] chars) {
        char[] string = chars;
        int len = chars.length;

        for(int i = 0; i < len; ++i) {
            switch(i % 5) {
                case 0:
                    string[i] = (char)(string[i] ^ 89);
                    break;
                case 1:
                    string[i] = (char)(string[i] ^ 114);
                    break;
                case 2:
                    string[i] = (char)(string[i] ^ 18);
                    break;
                case 3:
                    string[i] = (char)(string[i] ^ 23);
                    break;
                default:
                    string[i] = (char)(string[i] ^ 126);
            }
        }

        return (new String(string)).intern();
    }
}
