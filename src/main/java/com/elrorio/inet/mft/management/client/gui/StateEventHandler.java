/*
 * Callback contract through which a bound handler receives each StatisticsEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface StateEventHandler extends EventHandler {

    //~ Methods --------------------------------------------------------------------------------------------------------

    void handle(StatisticsEvent e);
}
