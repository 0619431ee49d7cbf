/*
 * Receives TemplateAddedEvent after TemplateRegistry stores a template.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface TemplateAddedHandler extends EventHandler {
	void onAdded(TemplateAddedEvent templateAddedEvent);
}
