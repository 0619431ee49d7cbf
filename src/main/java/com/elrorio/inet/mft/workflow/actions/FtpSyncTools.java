/*
 * Maps string option values onto numeric settings of TransferManager and ConnectionProfile, and
 * turns on debug output. Each setter compares its argument against the public constants in turn.
 * Without alternateFlow, the first match is applied and the method returns; with it, every later
 * constant is also checked. A null or unmatched value leaves the target unchanged. SFTP_SSH is set
 * at its declaration and the other constants in the static initializer, all through xorChars and
 * xorDecode.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.ConnectionProfile;
import com.elrorio.TransferManager;

import java.io.PrintStream;

public class FtpSyncTools {
    public static final String SYNC_TIMESTAMP;
    public static final String SYNC_FILESIZE;
    public static final String SYNC_CHECKSUM;
    public static final String AUTO;
    public static final String ASCII;
    public static final String BINARY;
    public static final String FTP_REGULAR;
    public static final String SFTP_SSH = xorDecode(xorChars(""));
    public static final String FTP_SSL;
    public static final String FTP_IMPLICIT;

    /**
     * SYNC_FILESIZE passes 1, SYNC_TIMESTAMP passes 0 and SYNC_CHECKSUM passes 2 to
     * setTransferMode.
     */
    public static void setSynchronizationMode(TransferManager tm, String mode) {
        boolean alternateFlow = AbstractRemoteAction.alternateFlow;
        if (SYNC_FILESIZE.equals(mode)) {
            tm.setTransferMode(1);
            if (!alternateFlow) {
                return;
            }
        }

        if (SYNC_TIMESTAMP.equals(mode)) {
            tm.setTransferMode(0);
            if (!alternateFlow) {
                return;
            }
        }

        if (SYNC_CHECKSUM.equals(mode)) {
            tm.setTransferMode(2);
        }
    }

    /**
     * Despite its name, this method sets the buffer mode: ASCII gives 1, AUTO gives 0 and BINARY
     * gives 2.
     */
    public static void setTransferMode(TransferManager tm, String mode) {
        boolean alternateFlow = AbstractRemoteAction.alternateFlow;
        if (ASCII.equals(mode)) {
            tm.setBufferMode(1);
            if (!alternateFlow) {
                return;
            }
        }

        if (AUTO.equals(mode)) {
            tm.setBufferMode(0);
            if (!alternateFlow) {
                return;
            }
        }

        if (BINARY.equals(mode)) {
            tm.setBufferMode(2);
        }
    }

    /**
     * FTP_REGULAR gives protocol 0, SFTP_SSH gives 3, FTP_SSL gives 2 and FTP_IMPLICIT gives 1.
     */
    public static void setConnectionType(ConnectionProfile cp, String connectionType) {
        boolean alternateFlow = AbstractRemoteAction.alternateFlow;
        if (FTP_REGULAR.equals(connectionType)) {
            cp.setProtocol(0);
            if (!alternateFlow) {
                return;
            }
        }

        if (SFTP_SSH.equals(connectionType)) {
            cp.setProtocol(3);
            if (!alternateFlow) {
                return;
            }
        }

        if (FTP_SSL.equals(connectionType)) {
            cp.setProtocol(2);
            if (!alternateFlow) {
                return;
            }
        }

        if (FTP_IMPLICIT.equals(connectionType)) {
            cp.setProtocol(1);
        }
    }

    /**
     * A null stream leaves the debug setting as it was rather than turning it off.
     */
    public static void setDebugStream(TransferManager tm, PrintStream stream) {
        if (stream != null) {
            tm.setDebug(true);
            tm.setOutput(stream);
        }

    }

    /**
     * Only static members are meant to be used, so no instances are created.
     */
    private FtpSyncTools() {
    }

    static {
        SYNC_TIMESTAMP = xorDecode(xorChars(""));
        FTP_REGULAR = xorDecode(xorChars(""));
        FTP_SSL = xorDecode(xorChars(""));
        SYNC_FILESIZE = xorDecode(xorChars(""));
        BINARY = xorDecode(xorChars(""));
        AUTO = xorDecode(xorChars(""));
        ASCII = xorDecode(xorChars(""));
        SYNC_CHECKSUM = xorDecode(xorChars(""));
        FTP_IMPLICIT = xorDecode(xorChars(""));

    }

    /**
     * Only a one-character string has its character XORed with 'F'; other lengths pass through
     * unchanged.
     */
    private static char[] xorChars(String s) {
        final char[] chars = s.toCharArray();
        final int l = chars.length;

        if (l == 1) {
            chars[0] ^= 'F';
        }

        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            // The key cycles by index: character 5 uses key[0] again.
            chars[i] ^= new int[]{64, 14, 'K', 33, 70}[i % 5];
        }

        // Interning lets the constants share instances with equal strings.
        return new String(chars).intern();
    }
}
