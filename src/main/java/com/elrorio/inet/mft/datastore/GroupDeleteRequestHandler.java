/*
 * Callback contract for handlers removing the group named by a NameEvent.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

public interface GroupDeleteRequestHandler extends EventHandler {

    void onGroupDeleteRequest(NameEvent nameevent);
}
