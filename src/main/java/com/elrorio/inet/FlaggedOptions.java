/*
 * Option set that maps an int bit mask to boolean options. read2 reads the mask from a stream and
 * turns on one option per set bit, and computeFlags folds the options back into a mask on top of
 * the parent's bits. Options can only be switched on; no setter clears them.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;

public class FlaggedOptions extends OptionFlags {

    /**
     * Bit values for the options this class adds. The value 8 matches the bit that read2 also maps
     * to the parent's fourth option.
     */
    protected static final int SECURE_FLAG = 8;
    protected static final int COMPRESSED_FLAG = 16;
    protected static final int ENCRYPTED_FLAG = 32;
    protected static final int PERSISTENT_FLAG = 64;
    protected static final int REUSABLE_FLAG = 128;
    protected static final int DETACHED_FLAG = 256;
    protected boolean secure;
    protected boolean compressed;
    protected boolean encrypted;
    protected boolean persistent;
    protected boolean reusable;
    protected boolean detached;

    public static OptionFlags read2(InputStream inputStream) throws IOException {
        FlaggedOptions flags = new FlaggedOptions();
        int flagValue = LongCodec.readInt(inputStream);
        // Bits 1, 2, 4, 8 and the sign bit set the parent's options; bits 8 to 256 set this
        // class's. With mask 40 (8 + 32), option 4, secure and encrypted all become true.
        if ((flagValue & 1) != 0) {
            flags.setOption1();
        }
        if ((flagValue & 2) != 0) {
            flags.setOption2();
        }
        if ((flagValue & 4) != 0) {
            flags.setOption3();
        }
        if ((flagValue & 8) != 0) {
            flags.setOption4();
        }
        // Integer.MIN_VALUE is the top bit, 0x80000000, so any negative mask sets option 5.
        if ((flagValue & Integer.MIN_VALUE) != 0) {
            flags.setOption5();
        }
        if ((flagValue & 8) != 0) {
            flags.setSecure();
        }
        if ((flagValue & 16) != 0) {
            flags.setCompressed();
        }
        if ((flagValue & 32) != 0) {
            flags.setEncrypted();
        }
        if ((flagValue & 64) != 0) {
            flags.setPersistent();
        }
        if ((flagValue & 128) != 0) {
            flags.setReusable();
        }
        if ((flagValue & 256) != 0) {
            flags.setDetached();
        }
        return flags;
    }

    public boolean isSecure() {
        return secure;
    }

    public void setSecure() {
        secure = true;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed() {
        compressed = true;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted() {
        encrypted = true;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent() {
        persistent = true;
    }

    public boolean isReusable() {
        return reusable;
    }

    public void setReusable() {
        reusable = true;
    }

    public boolean isDetached() {
        return detached;
    }

    public void setDetached() {
        detached = true;
    }

    /**
     * Starts from the parent's mask and ORs in the bit of each true option here. For example,
     * secure plus reusable adds 8 | 128 = 136.
     */
    protected int computeFlags() {
        int flags = super.computeFlags();
        if (isSecure()) {
            flags |= 8;
        }
        if (isCompressed()) {
            flags |= 16;
        }
        if (isEncrypted()) {
            flags |= 32;
        }
        if (isPersistent()) {
            flags |= 64;
        }
        if (isReusable()) {
            flags |= 128;
        }
        if (isDetached()) {
            flags |= 256;
        }
        return flags;
    }
}
