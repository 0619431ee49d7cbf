/*
 * Wraps a service editor as a wizard page. The editor becomes the page content, and the
 * ServiceEditor calls are forwarded to it, while the title and description label the page's tab.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

import javax.swing.JPanel;

public class ServiceSelectionPanel extends AbstractWizardPanel implements ServiceEditor {

    public ServiceSelectionPanel(EventContext context, String title, String description,
        ServiceEditor editor) {
        // The editor must also be a JPanel, or this cast throws ClassCastException.
        super(context, (JPanel)editor);
        tabPane.addContentLabel(title, description);
    }

    public boolean accepts(ServiceDescriptor service) {
        return ((ServiceEditor)contentPanel).accepts(service);
    }

    public ServiceDescriptor getService() {
        return ((ServiceEditor)contentPanel).getService();
    }

    public void setService(ServiceDescriptor service) {
        ((ServiceEditor)contentPanel).setService(service);
    }

    public void reload() {
    }

    public boolean isCorrect() {
        return ((ServiceEditor)contentPanel).isCorrect();
    }

    public String toString() {
        // The page's display text is the wrapped editor's own toString.
        return contentPanel.toString();
    }
}
