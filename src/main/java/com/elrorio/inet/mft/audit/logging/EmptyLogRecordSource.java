/*
 * Record source with nothing to read: nextRecord always returns null, close does nothing, and
 * progress is reported as complete, 100.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;

import java.io.IOException;

public final class EmptyLogRecordSource implements LogRecordSource {

  public TransferRecord nextRecord() throws IOException {
    return null;
  }

  public void close() {
  }

  public int getProgress() {
    return 100;
  }

}
