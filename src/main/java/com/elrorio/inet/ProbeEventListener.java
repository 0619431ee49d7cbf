/*
 * Event handler callback that receives a RangeRecord through onProbe.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ProbeEventListener
    extends EventHandler
{
    public void onProbe(RangeRecord rangeRecord);
}
