package com.elrorio.inet;

import com.elrorio.inet.ftp2.TransferListener;
import com.elrorio.inet.ftp2.TransferMode;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * CompressingTransfer is a TransferMode that can deflate the output of ASCII
 * transfers and inflate the input of binary transfers. It also allows specifying
 * the block size for data transfers and the size of the internal buffer.
 */
public final class CompressingTransfer implements TransferMode {

  private static final int DEFAULT_CHUNK_SIZE  = 1024;
  private static final int DEFAULT_BUFFER_SIZE = 8092;
      
  private final int chunkSize, bufferSize;
  private final boolean compress;

  /**
   * Creates a transfer mode with the specified buffer size, block size and compression mode.
   * @param bufferSize the # of bytes for the internal buffer
   * @param chunkSize the block size to use during a transfer
   * @param compress true for compression, false otherwise
   */
  public CompressingTransfer(int bufferSize, int chunkSize, boolean compress) {
    Assert.greater(bufferSize, 0L, strings[1]);
    this.bufferSize = bufferSize;
    Assert.greater(chunkSize, 0L, strings[0]);
    this.chunkSize = chunkSize;
    this.compress = compress;
  }
  
  /**
   * Creates a transfer mode with the specified compression mode.
   * @param compress true for compression, false otherwise
   */
  public CompressingTransfer(boolean compress) {
    this(DEFAULT_BUFFER_SIZE, DEFAULT_CHUNK_SIZE, compress);
  }
  
  /**
   * Creates a transfer mode with default settings.
   */
  public CompressingTransfer() {
    this(DEFAULT_BUFFER_SIZE, DEFAULT_CHUNK_SIZE, false);    
  }
  
  public boolean isAscii() {
    return true;
  }
  
  public void transferAscii(InputStream in, OutputStream out, TransferListener listener) {
    Throwable error = null;
    long totalTransferred = 0;
    for(;;) {
      try {
        in = wrapInput(in, false);
        out = wrapOutput(out, compress);
        byte[] buf = new byte[chunkSize];
        int transfered;
        while((transfered = in.read(buf)) != -1 ) {
          out.write(buf, 0, transfered);
          totalTransferred += transfered;
          listener.dataTransferred(this, transfered, totalTransferred);
        }
        finishOutput(out);
      }
      catch(Throwable x) {
        error = x;
      }
      finally {
        IOTools.close(in);
        listener.transferCompleted(this, totalTransferred, error);
      }
      return;
    }
  }
  
  public void transferBinary(InputStream in, OutputStream out, TransferListener listener) {
    Throwable error = null;
    long totalTransferred = 0;
    for(;;) {
      try {
        in = wrapInput(in, compress);
        out = wrapOutput(out, false);
        byte[] buf = new byte[chunkSize];
        int transfered;
        while((transfered = in.read(buf)) != -1 ) {
          out.write(buf, 0, transfered);
          totalTransferred += transfered;
          listener.dataTransferred(this, transfered, totalTransferred);
        }
        out.flush();
      }
      catch(Throwable x) {
        error = x;
      }
      finally {
        IOTools.close(out);
        listener.transferCompleted(this, totalTransferred, error);
      }
      return;
    }
  }
  
  private InputStream wrapInput(InputStream in, boolean compress) {
    in = new BufferedInputStream(in, bufferSize);
    if( compress ) 
      in = new InflaterInputStream(in);
    return in;
  }
  
  private OutputStream wrapOutput(OutputStream out, boolean compress) {
    out = new BufferedOutputStream(out, bufferSize);
    if( compress )
      out = new DeflaterOutputStream(out);
    return out;
  }
  
  private void finishOutput(OutputStream out) throws IOException {
    if( out instanceof DeflaterOutputStream )
      ((DeflaterOutputStream) out).finish();
    out.flush();
  }
  
  private static final String strings[] = {
      decodeString(decodeChars(
          ""  )),
      decodeString(decodeChars(
          ""  )),
  };
  private static char[] decodeChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1)
        chars[0] ^= 124;
      return chars;
    }

    private static String decodeString(char[] chars) {
      for (int i = 0, length = chars.length; i < length; i++)
        chars[i] ^= (i % 5 == 0) ? 40 : (i % 5 == 1) ? 17
            : (i % 5 == 2) ? 116 : (i % 5 == 3) ? 28 : 124;
      return new String(chars).intern();
    }
}
