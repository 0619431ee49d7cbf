/*
 * Packs six transfer flags into one int for the wire and converts them to and from file option
 * objects. Bits 0x01, 0x02 and 0x04 hold flagOne to flagThree, and bits 0x08, 0x10 and 0x20 hold
 * flagFour to flagSix. flagFive and flagSix are accepted only together with flagFour. readFrom and
 * writeTo move the packed int through LongCodec, while fromOptions, toOptions and toOptionsSet map
 * the flags to FileOpenOptions and FileAccessOptions.
 */
package com.elrorio.inet;

import com.elrorio.inet.file.FileAccessOptions;
import com.elrorio.inet.file.FileOpenOptions;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TransferOptions {

    /**
     * Masks for flagOne through flagSix in order; readFrom and encodeFlags use the literals 8, 16
     * and 32 for the last three.
     */
    protected static final int FLAG_1 = 0x01;
    protected static final int FLAG_2 = 0x02;
    protected static final int FLAG_4 = 0x04;
    protected static final int FLAG_8 = 0x08;
    protected static final int FLAG_16 = 0x10;
    protected static final int FLAG_32 = 0x20;

    protected boolean flagOne = false;
    protected boolean flagTwo = false;
    protected boolean flagThree = false;
    protected boolean flagFour = false;
    protected boolean flagFive = false;
    protected boolean flagSix = false;

    /**
     * Rebuilds options from one packed int. For example, 0x19 sets flagOne, flagFour and flagFive.
     * 0x11 sets flagFive without flagFour, so setFlags throws IllegalArgumentException and nothing
     * is returned.
     */
    public static TransferOptions readFrom(InputStream in) throws IOException {
        boolean fileAttributes2 = FileAttributes2.toggled;
        TransferOptions result = new TransferOptions();
        int flags = LongCodec.readInt(in);

        result.setFlagOne((flags & FLAG_1) != 0);
        result.setFlagTwo((flags & FLAG_2) != 0);
        result.setFlagThree((flags & FLAG_4) != 0);
        result.setFlags((flags & 8) != 0, (flags & 16) != 0, (flags & 32) != 0);
        if (fileAttributes2) {
            Event.handledCount++;
        }
        return result;
    }

    public static void writeTo(FileOpenOptions openOptions, FileAccessOptions accesLevel, OutputStream out) throws IOException {
        fromOptions(openOptions, accesLevel).writeTo(out);
    }

    /**
     * The setFlags check can never fail here, because option1 or option2 alone already makes
     * isUploadOperation true. Both arguments are checked with Assert.notNull first.
     */
    protected static TransferOptions fromOptions(FileOpenOptions openOptions, FileAccessOptions accessLevel) {
        Assert.notNull(openOptions);
        Assert.notNull(accessLevel);
        boolean isUploadOperation = openOptions.getOption1() || openOptions.getOption2() || openOptions.getOption4();
        boolean willEraseData = openOptions.getOption2();
        boolean willCreateFiles = openOptions.getOption1();

        TransferOptions result = new TransferOptions();
        result.setFlags(isUploadOperation, willEraseData, willCreateFiles);
        result.setFlagOne(accessLevel.getOption1());
        result.setFlagTwo(accessLevel.getOption3());
        result.setFlagThree(accessLevel.getOption5());

        return result;
    }

    public void setFlagOne(boolean flag1) {
        this.flagOne = flag1;
    }

    public boolean isFlagOne() {
        return flagOne;
    }

    public void setFlagTwo(boolean flag2) {
        this.flagTwo = flag2;
    }

    public boolean isFlagTwo() {
        return flagTwo;
    }

    public void setFlagThree(boolean flag3) {
        this.flagThree = flag3;
    }

    public boolean isFlagThree() {
        return flagThree;
    }

    /**
     * flagFour is assigned before either check. When the flagFive check fails, flagFour already
     * holds the new value while flagFive and flagSix keep their earlier ones. When only the
     * createFlag check fails, flagFour and flagFive are both already updated.
     */
    public void setFlags(boolean assumeResume, boolean assumeResume1, boolean createFlag) {
        this.flagFour = assumeResume;
        if (assumeResume1 && !this.flagFour)
            throw new IllegalArgumentException(messages[1]);
        this.flagFive = assumeResume1;
        if (createFlag && !this.flagFour)
            throw new IllegalArgumentException(messages[0]);
        this.flagSix = createFlag;
    }

    public boolean isFlagFour() {
        return flagFour;
    }

    public boolean isFlagFive() {
        return flagFive;
    }

    public boolean isFlagSix() {
        return flagSix;
    }

    /**
     * The packed int from encodeFlags is written through a LongCodec wrapper; readFrom reads it
     * back with LongCodec.readInt.
     */
    public void writeTo(OutputStream out) throws IOException {
        Assert.notNull(out);
        LongCodec wrapper = new LongCodec(encodeFlags());
        wrapper.writeTo(out);
    }

    /**
     * For example, flagOne and flagFour set give 0x01 | 0x08 = 9. The first assignment can use =
     * because flags is still 0 at that point.
     */
    protected int encodeFlags() {
        int flags = 0;

        if (isFlagOne())
            flags = FLAG_1;
        if (isFlagTwo())
            flags |= FLAG_2;
        if (isFlagThree())
            flags |= FLAG_4;
        if (isFlagFour())
            flags |= 8;
        if (isFlagFive())
            flags |= 16;
        if (isFlagSix())
            flags |= 32;

        return flags;
    }

    /**
     * Fills a fresh FileOpenOptions from flagThree through flagSix; flagOne and flagTwo feed only
     * toOptionsSet.
     */
    public FileOpenOptions toOptions() {
        FileOpenOptions options = new FileOpenOptions();
        options.setOption6(isFlagThree());
        options.setOption4(isFlagFour());
        options.setOption5(isFlagFive());
        options.setOption1(isFlagSix());
        return options;
    }

    /**
     * Uses the same pairing as fromOptions, with option1, option3 and option5 matched to flagOne,
     * flagTwo and flagThree.
     */
    public FileAccessOptions toOptionsSet() {
        FileAccessOptions optionSet = new FileAccessOptions();
        optionSet.setOption1(this.flagOne);
        optionSet.setOption3(this.flagTwo);
        optionSet.setOption5(this.flagThree);
        return optionSet;
    }

    /**
     * Texts for the two setFlags checks: index 1 when flagFive lacks flagFour, index 0 when
     * flagSix lacks flagFour.
     */
    private static final String[] messages = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    private static char[] toXorChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1)
            a[0] ^= (char) m_original;
        return a;
    }

    // Decodes an obfuscated string constant.
    private static String xorDecode(char[] a) {
        for (int i = 0, l = a.length; i < l; i++)
            a[i] ^= (char) vk(i);
        return new String(a).intern();
    }

    private static int vk(int idx) {
        switch (idx % 5) {
            case 0:
                return 0x3D;
            case 1:
                return 0x67;
            case 2:
                return 0x2F;
            case 3:
                return 0x66;
            default:
                return m_original;
        }
    }

    /**
     * A compile-time constant, so vk can use it while messages is initialized even though it is
     * declared later.
     */
    private static final int m_original = 0x13;
}
