/*
 * Contract for reading transfer records one at a time, with progress reported as an int and a
 * close step.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;

import java.io.IOException;

public interface LogRecordSource {

  TransferRecord nextRecord() throws IOException, LoggingException;

  void close();

  int getProgress();

}
