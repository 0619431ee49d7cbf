package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TotalFileAttachmentBytesReceived extends AbstractMetrics {

    public String getName() {
        return TopAttachmentsReceived.KEY;
    }

    public void update(Report report, TransferRecord r) {
        long bytes = r.getEndOffset();

        if (TopAttachmentsReceived.KEY.equalsIgnoreCase(r.getTarget()) && -1 != bytes) {
            value += bytes;
        }
    }
}
