/*
 * Receives TemplateRemovedEvent after TemplateRegistry drops a template.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface TemplateRemovedHandler extends EventHandler {
	void onRemoved(TemplateRemovedEvent templateRemovedEvent);
}
