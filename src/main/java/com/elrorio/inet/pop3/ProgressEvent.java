/*
 * Progress report from Pop3Client.retrieveMessage: fired after every 1024th byte read, then once
 * at the end with both counts equal to the size.
 */
package com.elrorio.inet.pop3;

import java.util.EventObject;

public class ProgressEvent
extends EventObject {

  // instance variables
  private long bytesRead;
  /**
   * Size from the server's listing, or -1 when that line could not be parsed.
   */
  private long totalBytes;
  private int  messageNumber;

  public ProgressEvent(Object source,
                       int    messageNumber,
                       long   numRead,
                       long   numTotal) {

    super(source);
    this.messageNumber = messageNumber;
    this.bytesRead = numRead;
    this.totalBytes = numTotal;
  }


  public long getBytesRead() {

    return bytesRead;
  }


  public long getTotalBytes() {

    return totalBytes;
  }


  public int getMessageNumber() {

    return messageNumber;
  }
}
