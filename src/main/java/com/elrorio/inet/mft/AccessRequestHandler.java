/*
 * Receives each submitted AccessRequest and answers it through setGranted.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface AccessRequestHandler extends EventHandler {
	void onAccessRequest(AccessRequest accessRequest);	
}
