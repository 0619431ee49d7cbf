/*
 * Receives TemplateEvent; TemplateRegistry implements it to store templates.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface TemplateEventHandler extends EventHandler {
	void onTemplateEvent(TemplateEvent templateEvent);
}
