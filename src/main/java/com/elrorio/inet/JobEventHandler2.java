/*
 * Callback contract for an event handler that receives ConnectionOpenEvent notifications through
 * onJob.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface JobEventHandler2 extends EventHandler {

    public void onJob(ConnectionOpenEvent job);
}
