package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TotalFileAttachmentBytesSent extends AbstractMetrics {

    public static final String KEY = TopAttachmentsSent.KEY;

    public String getName() {
        return KEY;
    }

    public void update(Report report, TransferRecord r) {
        long bytes = r.getStartOffset();

        if (KEY.equalsIgnoreCase(r.getTarget()) && -1 != bytes) {
            value += bytes;
        }
    }

    public Object clone() {
        TotalFileAttachmentBytesSent copy = new TotalFileAttachmentBytesSent();
        copy.value = value;
        return copy;
    }
}
