/*
 * Thread that copies one input stream into one output stream until the copy ends, then closes both
 * streams even when the copy throws.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.InputStream;
import java.io.OutputStream;

class StreamCopier extends Thread {

  public StreamCopier(InputStream in, OutputStream out) {
    Assert.notNull(in);
    this.in = in;
    Assert.notNull(out);
    this.out = out;
  }

  public void run() {
    try {
      IOTools.copy(in, out);
    } catch (Throwable t) {
      // copy failures are ignored; both streams are closed below
    } finally {
      // Closing both ends here releases them whether the copy finished or failed.
      IOTools.close(in);
      IOTools.close(out);
    }
  }

  private final InputStream in;
  private final OutputStream out;
}
