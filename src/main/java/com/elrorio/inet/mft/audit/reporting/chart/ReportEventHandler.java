/*
 * Event handler contract whose single method receives a ReportGenerationEvent.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.util.event.EventHandler;

public interface ReportEventHandler extends EventHandler {
    void handle(ReportGenerationEvent event);
}
