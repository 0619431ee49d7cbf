package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TotalFileAttachmentsSent extends AbstractMetrics {

    public static final String KEY = TopAttachmentsSent.KEY;

    public String getName() {
        return KEY;
    }

    public void update(Report report, TransferRecord r) {
        if (KEY.equalsIgnoreCase(r.getTarget())) {
            value++;
        }
    }

    public Object clone() {
        TotalFileAttachmentsSent copy = new TotalFileAttachmentsSent();
        copy.value = value;
        return copy;
    }
}
