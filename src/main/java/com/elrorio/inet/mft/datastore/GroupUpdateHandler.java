/*
 * Callback contract for handlers storing the group in a GroupUpdateRequest.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

public interface GroupUpdateHandler extends EventHandler {

    void onGroupUpdateRequest(GroupUpdateRequest groupupdaterequest);
}
