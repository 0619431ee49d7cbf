package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.StringTools;

import java.util.HashSet;
import java.util.Set;

public class TotalUniqueIps extends AbstractMetrics {

    private Set uniqueIps = new HashSet();

    public String getName() {
        return TopHosts.GENERAL_KEY;
    }

    public long getValue() {
        return uniqueIps.size();
    }

    public Set getUniqueIps() {
        return uniqueIps;
    }

    public void setUniqueIps(Set uniqueIps) {
        this.uniqueIps = new HashSet(uniqueIps);
    }

    public void update(Report report, TransferRecord r) {
        String host = r.getOwner();
        String key = StringTools.isValidString(report.getUsername()) ? TopHosts.USER_KEY : TopHosts.GENERAL_KEY;
        if (null != host && key.equalsIgnoreCase(r.getTarget())) {
            uniqueIps.add(host);
        }
    }

    public void reset() {
        uniqueIps.clear();
    }

    public Object clone() {
        TotalUniqueIps copy = new TotalUniqueIps();
        copy.uniqueIps.addAll(uniqueIps);
        return copy;
    }
}
