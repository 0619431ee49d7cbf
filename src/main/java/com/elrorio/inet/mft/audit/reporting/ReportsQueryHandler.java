/*
 * Callback interface for answering report snapshot queries.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.util.event.EventHandler;

public interface ReportsQueryHandler extends EventHandler
{
    void handleReportsQuery(ReportsQueryEvent event);
}
