/*
 * Tracks one file upload in a user's HTTP session. The upload phase is followed by a copy phase,
 * and the token can also be cancelled or completed. newInstance stores the token under a key
 * derived from a class name, and getToken uses the same key to fetch it on later requests. The
 * byte setters move the counters and restart the phase clocks. Remaining time, speed and progress
 * ratios are computed from whichever phase is active.
 */
package com.elrorio.inet.mft.transport.web.tokens;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.InputStream;
import java.text.MessageFormat;

public class UploadProgressToken implements Token {

    private static final int UPLOADING = 1;
    private static final int COPYING   = 2;
    private static final int CANCELED  = 3;
    private static final int COMPLETE  = 4;

    /**
     * MessageFormat pattern given hours, minutes and seconds as arguments 0, 1 and 2.
     */
    private static final String TIME_PATTERN = decode(toChars(""));

    private InputStream source;

    private long startUploadingTime;
    private long startCopyingTime;
    private long bytesUploaded;
    private long bytesCopied;
    private long bytesTotal;

    private int  state = UPLOADING;

    /**
     * Class loaded lazily from the name in messages[1]; its getName() is the session key shared by
     * getToken and newInstance.
     */
    static Class uploadProgressTokenClass;

    private static final String[] messages;

    static {
        String[] temp = new String[4];
        temp[0] = decode(toChars(""));
        temp[1] = decode(toChars(""));
        temp[2] = decode(toChars(""));
        temp[3] = decode(toChars(""));
        messages = temp;
    }

    public static UploadProgressToken getToken(RequestContext ctx) {
        // The cast throws ClassCastException if some other object is stored under this key.
        return (UploadProgressToken) ctx.getHttpSessionAttribute(
                (uploadProgressTokenClass == null ? (uploadProgressTokenClass = classOf(messages[1])) : uploadProgressTokenClass).getName());
    }


    public static UploadProgressToken newInstance(RequestContext ctx, long bytesTotal) {
        UploadProgressToken token = new UploadProgressToken(bytesTotal);
        // Stores the new token under the shared key, so later getToken calls see this instance.
        ctx.setHttpSessionAttribute(
                (uploadProgressTokenClass == null ? (uploadProgressTokenClass = classOf(messages[1])) : uploadProgressTokenClass).getName(),
                token);
        return token;
    }


    public static UploadProgressToken newInstance(RequestContext ctx, InputStream source, long bytesTotal) {
        UploadProgressToken token = newInstance(ctx, bytesTotal);
        // Keeps the stream so that setCanceled can close it.
        token.setSource(source);
        return token;
    }

    protected UploadProgressToken(long bytesTotal) {
        // The clock starts before bytesTotal is checked.
        startUploadingTime = System.currentTimeMillis();
        Assert
          .greaterOrEqual(bytesTotal, 0, messages[3]);
        this.bytesTotal = bytesTotal;
    }

    public long getElapsedTime() {
        return System.currentTimeMillis() - startUploadingTime;
    }

    public long getRemainingTime() {
        long elapsedTime = getElapsedTime();
        long bytes = getBytesTransferred();
        // Extrapolates from the rate so far. For example, 10000 ms elapsed with 250 of 1000 bytes
        // gives 10000 * 1000 / 250 - 10000 = 30000 ms. Elapsed time always counts from the upload
        // start, while bytes come from the active phase, and zero bytes yields 0.
        return bytes != 0 ? elapsedTime * getBytesTotal() / bytes - elapsedTime : 0;
    }

    public String getElapsedTimeString() {
        return formatTime(getElapsedTime());
    }

    public String getRemainingTimeString() {
        return formatTime(getRemainingTime());
    }

    public long getSpeed() {
        long bytes = getBytesTransferred();
        // Time is truncated to whole seconds, so under one second the raw byte count is returned.
        // For example, 5000 bytes over 2500 ms gives 5000 / 2 = 2500.
        long time = getBytesTransferTime() / 1000;
        return time != 0 ? bytes / time : bytes;
    }

    public double getUploadProgress() {
        // Ratio from 0 to 1; with bytesTotal 0 the double division gives NaN.
        return (double) getBytesUploaded() / getBytesTotal();
    }

    public double getCopyProgress() {
        return (double) getBytesCopied() / getBytesTotal();
    }

    public long getBytesUploaded() {
        return bytesUploaded;
    }

    public void setBytesUploaded(long bytesUploaded) {
        // The value must lie between 0 and bytesTotal inclusive.
        Assert.inRangeInclusive(bytesUploaded, 0, bytesTotal, messages[0]);
        this.bytesUploaded = bytesUploaded;

        // Setting the count back to zero restarts the upload clock, so speed and time estimates
        // begin again.
        if ( this.bytesUploaded == 0 ) {
            startUploadingTime = System.currentTimeMillis();
        }
    }

    public long getBytesCopied() {
        return bytesCopied;
    }

    public void setBytesCopied(long bytesCopied) {
        Assert.inRangeInclusive(bytesCopied, 0, bytesTotal, messages[2]);
        this.bytesCopied = bytesCopied;

        // A zero count switches the token into the copying phase and starts the copy clock.
        if ( this.bytesCopied == 0 ) {
            setCopying();
        }
    }

    public long getBytesTotal() {
        return bytesTotal;
    }

    public boolean isUploading() {
        return UPLOADING == state;
    }

    public boolean isCopying() {
        return state == COPYING;
    }

    public void setCopying() {
        state = COPYING;
        startCopyingTime = System.currentTimeMillis();
    }

    public boolean isCanceled() {
        return state == CANCELED;
    }

    public void setCanceled() {
        state = CANCELED;
        // Closes the stream first, then drops the reference.
        IOTools.close(source);
        source = null;
    }

    public boolean isComplete() {
        return state == COMPLETE;
    }

    public void setComplete() {
        state = COMPLETE;
        // Drops the stream without closing it.
        source = null;
    }

    public void setSource(InputStream source) {
        this.source = source;
    }

    private long getBytesTransferred() {
        // The copy counter is used only while copying; every other state reports upload bytes.
        return isCopying() ? getBytesCopied() : getBytesUploaded();
    }

    private long getBytesTransferTime() {
        return System.currentTimeMillis() -
               (isCopying() ? startCopyingTime : startUploadingTime);
    }

    private String formatTime(long ms) {
        // Hours wrap at 24. For example, 3725000 ms gives 1 h, 2 min and 5 s.
        int h = (int) (ms / 3600000 % 24);
        int m = (int) (ms / 60000 % 60);
        int s = (int) (ms /  1000 % 60);
        return MessageFormat.format(TIME_PATTERN,
                                    new Integer(h),
                                    new Integer(m),
                                    new Integer(s));
    }

    static Class classOf(String className) {
        try {
            try {
                return Class.forName(className);
            }
            catch (ClassNotFoundException ex) {
                // A missing class becomes a NoClassDefFoundError that keeps the original exception
                // as its cause.
                throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
            }
        }
        catch (Throwable thrown) {
            // Any throwable from the lookup is rethrown as is, without being declared.
            throw rethrow(thrown);
        }
    }


    /**
     * XORs the character only for single-char strings; any other length is returned unchanged.
     */
    private static char[] toChars(String string) {
        char[] result;
        result = string.toCharArray();
        if (result.length == 1) {
            result[0] ^= 'B';
        }
        return result;
    }

    /**
     * XORs each char in place with a five-entry key that repeats by i % 5, then interns the
     * result.
     */
    private static String decode(final char[] enc) {
        {
            int i = 0;
            final int s[] = {100, 21, 83, 28, 66};
            for (int len = enc.length; len > i; i++) {
                enc[i] ^= s[i % s.length];
            }
        }
        return new String(enc).intern();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T)t; }
}
