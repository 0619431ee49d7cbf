/*
 * Contract for converting transfer records to and from a text log: headers and records are written
 * to or read from streams, and a single record can be formatted to or parsed from one line.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface LogFormat {

  String ENCODING = "UTF-8";
  String LINE_SEPARATOR = "\r\n";
  /**
   * The same two bytes as LINE_SEPARATOR, carriage return then line feed, for writing straight to
   * byte streams.
   */
  public static byte[] CRLF_BYTES = {13, 10};

  void writeHeader(OutputStream out) throws IOException;

  String readHeader(InputStream in) throws IOException;

  void writeRecord(TransferRecord record, OutputStream out) throws IOException;

  TransferRecord readRecord(InputStream in) throws IOException, LoggingException;

  String formatRecord(TransferRecord record);

  TransferRecord parseRecord(String line) throws LoggingException;

}
