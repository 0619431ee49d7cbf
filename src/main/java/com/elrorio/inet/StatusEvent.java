/*
 * A parameterless command whose name is the value it was created with, checked non-null, so
 * getName and getValue return the same string. Dispatch calls handle on a PayloadHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StatusEvent extends Command {

  private final String value;

  public StatusEvent(SessionContext context, String value) {
    super(context);
    Assert.notNull(value);
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  public String getName() {
    return value;
  }

  public String getParametersString() {
    return "";
  }

  protected void accept(EventHandler listener) {
    ((PayloadHandler)listener).handle(this);
  }
}
