/*
 * Callback contract for handlers resolving a group from a GroupLookupRequest.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

public interface GroupLookupHandler extends EventHandler {

    void onGroupLookupRequest(GroupLookupRequest grouplookuprequest);
}
