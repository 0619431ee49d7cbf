package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.StringTools;

public class TotalSessions extends AbstractMetrics {

    public String getName() {
        return TopHosts.GENERAL_KEY;
    }

    public void update(Report report, TransferRecord r) {
        // the sessions are the records that TopHosts counts per host
        String key = StringTools.isValidString(report.getUsername()) ? TopHosts.USER_KEY : TopHosts.GENERAL_KEY;
        if (key.equalsIgnoreCase(r.getTarget())) {
            value++;
        }
    }
}
