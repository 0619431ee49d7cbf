/*
 * Wraps a panel that is both a JPanel and a ResourceDescriptorHolder as wizard page content and
 * adds a title and description label. Each holder call and toString casts the inherited
 * contentPanel back to the interface and forwards to it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

import javax.swing.JPanel;

public class DelegatingResourcePanel extends AbstractWizardPanel implements ResourceDescriptorHolder {

    public DelegatingResourcePanel(
        EventContext context, String titleKey, String descriptionKey, ResourceDescriptorHolder panel)
    {
        // The cast requires the supplied holder to be a JPanel; any other implementation fails
        // here with a ClassCastException.
        super(context, (JPanel) panel);
        tabPane.addContentLabel(titleKey, descriptionKey);
    }


    public boolean accepts(ResourceDescriptor descriptor) {
        ResourceDescriptorHolder holder = (ResourceDescriptorHolder) this.contentPanel;
        return holder.accepts(descriptor);
    }


    public ResourceDescriptor getResource() {
        ResourceDescriptorHolder holder = (ResourceDescriptorHolder) this.contentPanel;
        return holder.getResource();
    }


    public void setResource(ResourceDescriptor descriptor) {
        ResourceDescriptorHolder holder = (ResourceDescriptorHolder) this.contentPanel;
        holder.setResource(descriptor);
    }


    public boolean isCorrect() {
        ResourceDescriptorHolder holder = (ResourceDescriptorHolder) this.contentPanel;
        return holder.isCorrect();
    }


    public String toString() {
        return this.contentPanel.toString();
    }
}
