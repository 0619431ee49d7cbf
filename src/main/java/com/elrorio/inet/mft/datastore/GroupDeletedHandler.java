/*
 * Callback contract notified with a GroupDeletedEvent once a group is removed.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

public interface GroupDeletedHandler extends EventHandler {

    void onGroupDeleted(GroupDeletedEvent event);
}
