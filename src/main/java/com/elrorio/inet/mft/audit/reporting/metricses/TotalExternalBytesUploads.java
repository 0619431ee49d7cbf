package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TotalExternalBytesUploads extends AbstractMetrics {

    public static final String KEY = TopExternalUploads.KEY;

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
        TotalExternalBytesUploads copy = new TotalExternalBytesUploads();
        copy.value = value;
        return copy;
    }
}
