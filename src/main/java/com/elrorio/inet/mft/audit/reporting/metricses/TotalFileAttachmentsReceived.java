package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TotalFileAttachmentsReceived extends AbstractMetrics {

    public String getName() {
        return TopAttachmentsReceived.KEY;
    }

    public void update(Report report, TransferRecord r) {
        if (TopAttachmentsReceived.KEY.equalsIgnoreCase(r.getTarget())) {
            value++;
        }
    }
}
