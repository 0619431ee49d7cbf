package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TotalUploads extends AbstractMetrics {

    public static final String KEY = TopUploads.KEY;

    public String getName() {
        return KEY;
    }

    public void update(Report report, TransferRecord r) {
        if (KEY.equalsIgnoreCase(r.getTarget())) {
            value++;
        }
    }

    public Object clone() {
        TotalUploads copy = new TotalUploads();
        copy.value = value;
        return copy;
    }
}
