package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TotalExternalUploads extends AbstractMetrics {

    public static final String KEY = TopExternalUploads.KEY;

    public String getName() {
        return KEY;
    }

    public void update(Report report, TransferRecord r) {
        if (KEY.equalsIgnoreCase(r.getTarget())) {
            value++;
        }
    }

    public Object clone() {
        TotalExternalUploads copy = new TotalExternalUploads();
        copy.value = value;
        return copy;
    }
}
