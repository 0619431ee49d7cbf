/*
 * Answers three kinds of event with WebDAV-specific objects. A ResourceEvent gets a
 * WebDavResourceEditor and a ResourceDescriptorEvent a WebDavDescriptorAdapter, each only when the
 * descriptor is a WebDavResourceDescriptor. Every ListenerEvent gets a new editor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

public class WebDavEventHandler extends BindingBase {
	public WebDavEventHandler(EventContext context) {
		super(context);
	}

	public void onChange(ResourceEvent evt) {
		ResourceDescriptor d = evt.getResourceDescriptor();
		if (d instanceof WebDavResourceDescriptor) {
			evt.setResponse(new WebDavResourceEditor(context, (WebDavResourceDescriptor) d));
		}
	}

	public void onDataEvent(ResourceDescriptorEvent evt) {
		ResourceDescriptor d = evt.getDescriptor();
		if (d instanceof WebDavResourceDescriptor) {
			evt.setResult(new WebDavDescriptorAdapter((WebDavResourceDescriptor) d));
		}
	}

	/**
	 * Unlike the other two handlers, this one adds its editor unconditionally.
	 */
	public void handle(ListenerEvent evt) {
		evt.addHandler(new WebDavResourceEditor(context, true));
	}

}
