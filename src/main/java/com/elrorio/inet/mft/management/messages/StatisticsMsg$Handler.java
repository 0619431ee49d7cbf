/*
 * Callback type that StatisticsMsg.accept casts its handler to.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface StatisticsMsg$Handler extends EventHandler {

    public void handle(StatisticsMsg statisticsmsg);
}
