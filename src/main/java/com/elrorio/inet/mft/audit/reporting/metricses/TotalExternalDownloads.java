package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TotalExternalDownloads extends AbstractMetrics {

    public String getName() {
        return TopExternalDownloads.KEY;
    }

    public void update(Report report, TransferRecord r) {
        if (TopExternalDownloads.KEY.equalsIgnoreCase(r.getTarget())) {
            value++;
        }
    }
}
