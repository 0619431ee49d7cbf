/*
 * Receives TemplateLookupEvent and calls setTemplate if it knows the name.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface TemplateLookupHandler extends EventHandler {
	void onLookup(TemplateLookupEvent templateLookupEvent);
}
