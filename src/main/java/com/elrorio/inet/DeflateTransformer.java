/*
 * Provides a transfer mode that copies streams byte by byte, escaping or unescaping the value 255
 * and optionally compressing with Deflater. transferAscii escapes on the way out and deflates the
 * sink when compress is set; transferBinary unescapes on the way in and inflates the source when
 * compress is set. Both wrap their streams through wrapInput and wrapOutput using bufferSize,
 * report progress to the listener after every step, and never throw. Any Throwable is caught and
 * passed to transferCompleted, which is always called last.
 */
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

public final class DeflateTransformer implements TransferMode {
    
    /**
     * Used by the constructors that take no size.
     */
    private final static int DEFAULT_BUFFER_SIZE = 8092;
    
    private final int bufferSize;
    
    /**
     * Set once: it decides whether the ASCII sink is deflated and whether the binary source is
     * inflated.
     */
    private final boolean compress;

    private static final String MESSAGE = decode(toChars(""));



    public DeflateTransformer(int bufferSize, boolean compress) {
        // Zero is passed as the bound; BufferedInputStream and BufferedOutputStream themselves
        // also reject a size of zero or less.
        Assert.greater(bufferSize, 0L, MESSAGE);
        this.bufferSize = bufferSize;
        this.compress = compress;
    }


    public DeflateTransformer(boolean compress) {
        this(DEFAULT_BUFFER_SIZE, compress);
    }


    public DeflateTransformer() {
        this(DEFAULT_BUFFER_SIZE, false);
    }


    /**
     * Always false, whatever compress is set to.
     */
    public boolean isAscii() {
        return false;
    }


    /**
     * Copies the source to the sink, doubling every 255 byte and
     * ending the data with the pair 255 3.
     */
    public void transferAscii(InputStream src, OutputStream snk, TransferListener listener) {
        OutputStream out = null;
        
        int b            = -1;
        long transferred = 0;
        Throwable error  = null;
        
        try {
            // Input is never inflated here; only the output side uses compress.
            src = wrapInput(src, false);
            out = wrapOutput(snk, compress);
            
            while ((b = src.read()) != -1) {
                int len = 1;
                // Example: input 10 255 writes 10, then 255 255, and reports counts of 1 and then
                // 3; the terminator raises the total to 5.
                if (b == 255) {
                    out.write(255);
                    len++;
                }
                out.write(b);
                transferred += len;
                listener.dataTransferred(this, len, transferred);
            }
        
            out.write(255);
            out.write(3);
            transferred += 2;
            listener.dataTransferred(this, 2, transferred);
            // Completes the deflate stream and flushes, but the sink stays open for the caller;
            // only the source is closed below.
            finish(out);
            
        } catch (Throwable tr) {
            error = tr;
            
        } finally {
            IOTools.close(src);
            listener.transferCompleted(this, transferred, error);
        }
    }


    /**
     * Copies the source to the sink, undoing the 255 escapes; a pair
     * 255 1 is skipped.
     */
    public void transferBinary(InputStream src, OutputStream snk, TransferListener listener) {
        InputStream in   = null;
        OutputStream out = snk;
        
        int b            = -1;
        long transferred = 0;
        Throwable error  = null;
        
        try {
            in  = wrapInput(src, compress);
            out = wrapOutput(snk, false);
            
            // Counts the input bytes consumed for the current output byte: 1 normally, 2 for an
            // escaped pair.
            int counter = 0;
            charreader: while ((b = in.read()) != -1) {
                counter = 1;
                if (b == 255) {
                    // A 255 at the very end of the input ends the copy without writing anything.
                    if ((b = in.read()) == -1) 
                        break charreader;
                    counter++;
                    // The pair 255 1 is dropped and not counted toward transferred.
                    if (b == 1)
                        continue;
                    // Stops when the byte after 255 is not MASK and hasBitTwo reports true for it;
                    // otherwise that byte is written.
                    if (b != ProtocolConstants.MASK && ProtocolConstants.hasBitTwo((char) b))
                        break charreader;
                }
                out.write(b);
                transferred += counter;
                listener.dataTransferred(this, counter, transferred);
            }
            transferred += counter;
            listener.dataTransferred(this, counter, transferred);
            out.flush();
            
        } catch (Throwable tr) {
            error = tr;
            
        } finally {
            // Closing the buffered wrapper also closes snk; the source is not closed in this
            // method.
            IOTools.close(out);
            listener.transferCompleted(this, transferred, error);
        }
    }


    private InputStream wrapInput(InputStream src, boolean compress) {
        src = new BufferedInputStream(src, bufferSize);
        // The inflater sits on top of the buffer, so it reads already-buffered compressed bytes.
        return compress ? (InputStream) new InflaterInputStream(src) : src;
    }


    private OutputStream wrapOutput(OutputStream snk, boolean compress) {
        snk = new BufferedOutputStream(snk, bufferSize);
        return compress ? (OutputStream) new DeflaterOutputStream(snk) : snk;
    }


    private void finish(OutputStream out) throws IOException {
        if (out instanceof DeflaterOutputStream)
            ((DeflaterOutputStream) out).finish();
        out.flush();
    }


    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x18;
        }
        return chars;
    }

    // Decodes the message string with a rotating XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 14; break;
                case 1: key = 118; break;
                case 2: key = 82; break;
                case 3: key = 74; break;
                default: key = 24; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
