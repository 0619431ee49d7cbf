/*
 * Callback contract notified with a GroupUpdatedEvent once a group is stored.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

public interface GroupUpdatedHandler extends EventHandler {

    void onGroupUpdated(GroupUpdatedEvent event);
}
