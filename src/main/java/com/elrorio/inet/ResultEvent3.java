package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ResultEvent3
  extends BaseEvent
{
  private final VersionInfo result;
  
  public ResultEvent3(SessionContext context, VersionInfo result)
  {
    super(context);
    Assert.notNull(result);
    this.result = result;
  }
  
  public VersionInfo getResult()
  {
    return this.result;
  }
  
  protected void accept(EventHandler handler)
  {
    ((StatusEventHandler3)handler).handleStatus(this);
  }
}
