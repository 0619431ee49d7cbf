/*
 * Contract for a cloneable accumulator that is fed transfer records for a report and can be reset.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.inet.mft.common.TransferRecord;

public interface Metrics extends Cloneable
{
    public String getName();
    public void update(Report report, TransferRecord record);
    public void reset();
    public Object clone();
}
