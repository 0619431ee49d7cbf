package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TotalExternalBytesDownloaded extends AbstractMetrics {

    public String getName() {
        return TopExternalDownloads.KEY;
    }

    public void update(Report report, TransferRecord r) {
        long bytes = r.getEndOffset();

        if (TopExternalDownloads.KEY.equalsIgnoreCase(r.getTarget()) && -1 != bytes) {
            value += bytes;
        }
    }
}
