/*
 * An event carrying a non-null name and a boolean flag. fire runs iterateHandlers, which reaches
 * StatusEventHandler2.onStatus through accept. Unlike Connector2.dispatch, it makes no
 * assertHandled call afterwards.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class StatusMessage2 extends Event {

  private final String name;
  private final boolean flag;

  public StatusMessage2(EventContext context, String name, boolean flag) {
    super(context);
    Assert.notNull(name);
    this.name = name;
    this.flag = flag;
  }

  public String getName() {
    return name;
  }

  public boolean isFlag() {
    return flag;
  }

  public void fire() {
    iterateHandlers();
  }


  protected void accept(EventHandler listener) {
    ((StatusEventHandler2)listener).onStatus(this);
  }
}
