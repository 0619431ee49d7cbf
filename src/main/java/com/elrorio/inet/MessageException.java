package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * MessageException is an exception carrying a message text.
 */
public class MessageException extends ChainedIOException {
  
  private final String message;
  
  public MessageException(String message) {
    Assert.notNull(message);
    this.message = message;
  }
  
  public String getText() {
    return message;
  }
}
