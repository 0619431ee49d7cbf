package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TotalExternalBytesUploads extends AbstractMetrics {

    public String getName() {
        return TopExternalUploads.KEY;
    }

    public void update(Report report, TransferRecord r) {
        long bytes = r.getStartOffset();

        if (TopExternalUploads.KEY.equalsIgnoreCase(r.getTarget()) && -1 != bytes) {
            value += bytes;
        }
    }
}
