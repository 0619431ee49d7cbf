/*
 * Carries a file transfer's progress as a file name, folder, bytes done and bytes total, set only
 * by the constructor. It joins a visitor scheme through dispatch and formats a one-line summary in
 * toString.
 */
package com.elrorio;

public class TransferEvent extends KeyEvent2 {

    private String fileName;
    private String folder;
    private long bytesDone;
    private long bytesTotal;

    /**
     * Label pieces for toString, built at class load through prepare then decode and used in the
     * order 3, 2, 0, 1.
     */
    private static final String[] messages = new String[] {
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare(""))
    };

    public TransferEvent(Object source, String fileName, String folder, long bytesDone, long bytesTotal) {
        super(source);
        this.fileName = fileName;
        this.folder = folder;
        this.bytesDone = bytesDone;
        this.bytesTotal = bytesTotal;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFolder() {
        return folder;
    }

    public long getBytesDone() {
        return bytesDone;
    }

    public long getBytesTotal() {
        return bytesTotal;
    }

    /**
     * A null visitor is ignored; otherwise the visit overload taking a TransferEvent is called
     * with this event.
     */
    public void dispatch(EventVisitor visitor) {
        if (visitor != null) visitor.visit(this);
    }

    /**
     * Joins label 3, the file name, label 2, bytes done, label 0, bytes total, label 1 and the
     * folder, so 512 done of 2048 appear in that order.
     */
    public String toString() {
        return messages[3] + fileName + messages[2] + bytesDone +
            messages[0] + bytesTotal + messages[1] + folder;
    }

    private static char[] prepare(String message) {
        char[] toEncode = message.toCharArray();
        if (toEncode.length == 1) {
            toEncode[0] ^= 'Z';
        }
        return toEncode;
    }

    /**
     * XORs each character in place with one of five keys chosen by position modulo 5, then interns
     * the result.
     */
    private static String decode(char[] encoded) {
        for (int i = 0; i < encoded.length; i++) {
            int xorValue;
            switch (i % 5) {
                case 0:
                    xorValue = '\026';
                    break;
                case 1:
                    xorValue = ';';
                    break;
                case 2:
                    xorValue = '\r';
                    break;
                case 3:
                    xorValue = '\031';
                    break;
                default:
                    xorValue = 'Z';
                    break;
            }
            encoded[i] ^= xorValue;
        }
        return new String(encoded).intern();
    }
}
