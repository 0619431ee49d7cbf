/*
 * Receives RemoveTemplateEvent; TemplateRegistry implements it.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface RemoveTemplateHandler extends EventHandler {
	void onRemoveRequest(RemoveTemplateEvent removeTemplateEvent);
}
