/*
 * Wizard page that wraps a ServiceTypePanel. It registers the type panel's text and type name with
 * the wizard's tab pane, then forwards each ServiceEditor call, validation and toString to that
 * panel, except reload, which does nothing.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

public class ServiceDescriptorPanel extends AbstractWizardPanel implements ServiceEditor {

    public ServiceDescriptorPanel(EventContext context, String label, String typeName, String helpId, ServiceEditor[] serviceEditors, boolean typeEditable) {
        super(context, new ServiceTypePanel(label, typeName, helpId, serviceEditors, typeEditable));
        // contentPanel is the ServiceTypePanel passed to super just above, so this cast and the
        // ones below always hold.
        ServiceTypePanel panel = (ServiceTypePanel) contentPanel;
        tabPane.addContentLabel(panel.toString(), panel.getTypeName());
    }

    public boolean accepts(final ServiceDescriptor descriptor) {
        return ((ServiceTypePanel) contentPanel).accepts(descriptor);
    }

    public ServiceDescriptor getService() {
        return ((ServiceTypePanel) contentPanel).getService();
    }

    public void setService(ServiceDescriptor service) {
        ((ServiceTypePanel) contentPanel).setService(service);
    }

    /**
     * Does nothing, and the wrapped panel is not reloaded.
     */
    public void reload() {
    }

    public boolean isCorrect() {
        return ((ServiceTypePanel) contentPanel).isCorrect();
    }

    public String toString() {
        // Matches the label the content was registered under in the constructor.
        return contentPanel.toString();
    }
}
