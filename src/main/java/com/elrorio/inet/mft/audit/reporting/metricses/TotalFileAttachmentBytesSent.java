package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TotalFileAttachmentBytesSent extends AbstractMetrics {

    public String getName() {
        return TopAttachmentsSent.KEY;
    }

    public void update(Report report, TransferRecord r) {
        long bytes = r.getStartOffset();

        if (TopAttachmentsSent.KEY.equalsIgnoreCase(r.getTarget()) && -1 != bytes) {
            value += bytes;
        }
    }
}
