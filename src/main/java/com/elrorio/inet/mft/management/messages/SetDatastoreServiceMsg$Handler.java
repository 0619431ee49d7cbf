/*
 * Callback that receives a SetDatastoreServiceMsg when the message dispatches itself.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetDatastoreServiceMsg$Handler extends EventHandler {

	void handle(SetDatastoreServiceMsg setdatastoreservicemsg);
}
