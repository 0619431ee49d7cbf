/*
 * Wizard page that wraps a ResourceChooserPanel and delegates every ResourceDescriptorHolder query
 * and update, plus isCorrect and toString, to that chooser. At construction it registers the
 * chooser's label and title with the tab pane.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

class ResourceDescriptorPanel extends AbstractWizardPanel implements ResourceDescriptorHolder {

    public ResourceDescriptorPanel(EventContext context, boolean add) {
        super(context, new ResourceChooserPanel(context, add));
        // The casts here and in every method below assume contentPanel holds the chooser passed to
        // the superclass constructor.
        ResourceChooserPanel chooser = (ResourceChooserPanel) contentPanel;
        tabPane.addContentLabel(chooser.toString(), chooser.getTitle());
    }

    public boolean accepts(ResourceDescriptor descriptor) {
        return ((ResourceChooserPanel) contentPanel).accepts(descriptor);
    }

    public ResourceDescriptor getResource() {
        return ((ResourceChooserPanel) contentPanel).getResource();
    }

    public void setResource(ResourceDescriptor descriptor) {
        ((ResourceChooserPanel) contentPanel).setResource(descriptor);
    }

    public boolean isCorrect() {
        return ((ResourceChooserPanel) contentPanel).isCorrect();
    }

    public String toString() {
        return contentPanel.toString();
    }
}
