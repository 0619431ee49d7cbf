/*
 * Supplies SFTP-specific objects to three kinds of events. For a change event it returns an editor
 * panel for an existing SFTP descriptor, for a data event an adapter that wraps the descriptor,
 * and for a listener event a new blank SFTP panel. The first two check the descriptor type and
 * leave the event's response or result unset when the descriptor is not SFTP.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

public class SftpResourceHandler extends BindingBase {

    public SftpResourceHandler(EventContext context) {
        super(context);
    }

    public void onChange(ResourceEvent event) {
        ResourceDescriptor resourceDescriptor = event.getResourceDescriptor();
        if (resourceDescriptor instanceof SftpResourceDescriptor) {
            SftpDescriptorPanel panel = new SftpDescriptorPanel(context, getAliases2(), (SftpResourceDescriptor) resourceDescriptor);
            event.setResponse(panel);
        }
    }

    public void onDataEvent(ResourceDescriptorEvent event) {
        ResourceDescriptor resourceDescriptor = event.getDescriptor();
        if (resourceDescriptor instanceof SftpResourceDescriptor) {
            SftpResourceAdapter resourceAdapter = new SftpResourceAdapter((SftpResourceDescriptor) resourceDescriptor);
            event.setResult(resourceAdapter);
        }
    }

    public void handle(ListenerEvent event) {
        // No type check applies here; each call adds a new panel built with the aliases and true.
        event.addHandler(new SftpDescriptorPanel(context, getAliases2(), true));
    }

}
