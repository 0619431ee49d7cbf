/*
 * Wraps a FileManager2 connection as a Resource with an optional expiry time taken from the
 * descriptor's time to live. Closing disconnects the transfer and closes its log stream, and the
 * closed state is read from the connection itself. Handing out the transfer writes a separator
 * line to its log first. The methods that touch the transfer are synchronized on the resource.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.FileManager2;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.resources.Resource;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileTransferResource implements Resource {
    private final long TTL_DELTA = 2000L;
    private final ResourceDescriptor descriptor;
    private final FileManager2 transfer;
    private final Long expirationTime;
    private static final String[] STRINGS = new String[]{
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    public FileTransferResource(ResourceDescriptor descriptor, FileManager2 transfer) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        Assert.notNull(transfer);
        this.transfer = transfer;
        // Expiry is set 2000 ms earlier than the time to live: a 30000 ms TTL created at time
        // 1000000 expires once the clock passes 1028000. A null TTL leaves expirationTime null, so
        // isExpired stays false.
        this.expirationTime = this.descriptor.getTimeToLive() != null ? new Long(System.currentTimeMillis() + this.descriptor.getTimeToLive() - TTL_DELTA) : null;
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    public synchronized void close() {
        this.disconnectTransport();
        IOTools.close(transfer.getLogStream());
    }

    public synchronized boolean isClosed() {
        return !transfer.isConnected();
    }

    public boolean isExpired() {
        // Reads only the final expiry field and the clock, so it takes no lock.
        return expirationTime != null && System.currentTimeMillis() > expirationTime;
    }

    public synchronized FileManager2 asTransfer() {
        this.printDemarcationLine();
        return transfer;
    }

    protected void disconnectTransport() {
        try {
            transfer.disconnect();
        } catch (Exception e) {
            Logger.getLogger(STRINGS[0]).log(Level.FINE, STRINGS[1], e);
        }
    }

    protected void printDemarcationLine() {
        PrintStream out = transfer.getLogStream();
        // When no log stream is configured, no separator is written.
        if (out == null) return;
        out.println(STRINGS[2]);
    }

    private static char[] prepareChars(String str) {
        char[] ret = str.toCharArray();
        // A one-character input gets an extra XOR before decodeString applies its key.
        if (ret.length == 1) ret[0] ^= 0x13;
        return ret;
    }

    // Decodes an encoded string constant with a repeating five-value XOR key.
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[i] ^= key;
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }

}
