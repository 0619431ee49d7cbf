/*
 * Event handler callback that receives a ResponseEvent4 through onStateChange.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StateChangeListener
    extends EventHandler
{
    public void onStateChange(ResponseEvent4 e);
}
