package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TotalFileAttachmentBytesReceived extends AbstractMetrics {

    public static final String KEY = TopAttachmentsReceived.KEY;

    public String getName() {
        return KEY;
    }

    public void update(Report report, TransferRecord r) {
        long bytes = r.getEndOffset();

        if (KEY.equalsIgnoreCase(r.getTarget()) && -1 != bytes) {
            value += bytes;
        }
    }

    public Object clone() {
        TotalFileAttachmentBytesReceived copy = new TotalFileAttachmentBytesReceived();
        copy.value = value;
        return copy;
    }
}
