package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TotalFileAttachmentsSent extends AbstractMetrics {

    public String getName() {
        return TopAttachmentsSent.KEY;
    }

    public void update(Report report, TransferRecord r) {
        if (TopAttachmentsSent.KEY.equalsIgnoreCase(r.getTarget())) {
            value++;
        }
    }
}
