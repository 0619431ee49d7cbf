/*
 * Turns byte counts from the upload streams into progress updates on an UploadProgressToken tied
 * to the request. start creates the token with a total taken from a request header. bytesRead adds
 * to a running count and updates the token in coarse steps. done marks the token complete and
 * drops it. All callbacks are synchronized on the listener, and bytesRead and done need start to
 * have run first, since they use the token.
 */
package com.elrorio.inet.mft.transport.web.multipart;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;
import com.elrorio.util.Assert;

public class FileUploadListener implements OutputStreamListener {

    public static final String HEADER_CONTENT_LENGTH = xorDecode(toXorChars(""));
    private RequestContext context;
    private UploadProgressToken token;
    private long bytesRead;
    /**
     * Holds the fraction last written to the token; starting at -1 makes the first bytesRead call
     * always report.
     */
    private double previousProgress;

    public FileUploadListener(RequestContext context) {
        Assert.notNull(context);
        this.context = context;
        bytesRead = 0;
        previousProgress = -1;
    }

    public synchronized void start() {
        // The header value must parse as a long; Long.parseLong throws NumberFormatException if it
        // is absent or not numeric.
        long bytesTotal = Long.parseLong(context.getRequest().getHeader(HEADER_CONTENT_LENGTH));
        token = UploadProgressToken.newInstance(context, bytesTotal);
    }

    public synchronized void bytesRead(int bytesRead) {
        this.bytesRead += bytesRead;

        double progress = ((double) this.bytesRead) / token.getBytesTotal();
        // The reported value runs 0.02 ahead of the real fraction, so the token only changes once
        // real progress passes it. With 1000 total bytes, reaching 100 reports 120 (0.12). At 110
        // the fraction is 0.11, not above 0.12, so nothing is sent. At 130 it reports 150. The min
        // caps the report at the total near the end.
        if (progress > previousProgress) {
            double newProgress = progress + 0.02d;
            long bytesUploaded = Math.min(token.getBytesTotal(), (long) (token.getBytesTotal() * newProgress));
            token.setBytesUploaded(bytesUploaded);
            previousProgress = newProgress;
        }
    }

    public synchronized void error(String desc) {
    }

    public synchronized void done() {
        // Forces the token to the full total regardless of how many bytes were counted.
        token.setBytesUploaded(token.getBytesTotal());
        token = null;
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x41;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
