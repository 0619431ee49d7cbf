package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TotalUploads extends AbstractMetrics {

    public String getName() {
        return TopUploads.KEY;
    }

    public void update(Report report, TransferRecord r) {
        if (TopUploads.KEY.equalsIgnoreCase(r.getTarget())) {
            value++;
        }
    }
}
