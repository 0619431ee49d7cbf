package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class GroupLookupRequest extends Event
{
  private final String groupName;

  private Group group;

  /**
   * Instantiate group lookup event in specified context with specified group name.
   *
   * @param context   Context to fire the event in.
   * @param groupName Group name.
   */
  public GroupLookupRequest(EventContext context, String groupName)
  {
    super(context);
    Assert.notNull(groupName);
    this.groupName = groupName;
  }

  /**
   * Return group name.
   *
   * @return group name.
   */
  public String getGroupName()
  {
    return groupName;
  }

  /**
   * Returns associated group, if one was set.
   *
   * @return associated group or <code>null</code>.
   */
  public Group getGroup()
  {
    return group;
  }

  /**
   * Sets associated group.
   *
   * @param group Group to associated.
   * @see #getGroup()
   */
  public void setGroup(Group group)
  {
    Assert.notNull(group);
    this.group = group;
    setHandled();
  }

  public GroupLookupRequest fire()
  {
    iterateHandlers();
    return this;
  }

  protected void accept(EventHandler eventHandler)
  {
    ((GroupLookupHandler) eventHandler).onGroupLookupRequest(this);
  }
}
