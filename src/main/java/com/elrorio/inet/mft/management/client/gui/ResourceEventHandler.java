/*
 * Handler contract with a single callback, handle20, that receives a SelectionEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ResourceEventHandler extends EventHandler
{

  public abstract void handle20(SelectionEvent event);

}
