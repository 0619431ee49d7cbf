/*
 * Callback contract for handlers filling a GroupsListEvent with the current groups.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

public interface GroupsListHandler extends EventHandler {

    void onGroupsListEvent(GroupsListEvent groupslistevent);
}
