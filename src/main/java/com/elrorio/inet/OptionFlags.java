package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OptionFlags {
    protected static final int FLAG_BIT_1 = 0x00000001;
    protected static final int FLAG_BIT_2 = 0x00000002;
    protected static final int FLAG_BIT_4 = 0x00000004;
    protected static final int FLAG_BIT_8 = 0x00000008;
    protected static final int FLAG_SIGN_BIT = 0x80000000;

    protected  boolean option1 = false;
    protected  boolean option2 = false;
    protected  boolean option3 = false;
    protected  boolean option4 = false;
    protected  boolean option5 = false;

    public static OptionFlags read(InputStream pIn) throws IOException {
        OptionFlags result = new OptionFlags();

        int flags = LongCodec.readInt(pIn);
        if ((flags & FLAG_BIT_1) != 0) result.setOption1();
        if ((flags & FLAG_BIT_2) != 0) result.setOption2();
        if ((flags & FLAG_BIT_4) != 0) result.setOption3();
        if ((flags & FLAG_BIT_8) != 0) result.setOption4();
        if ((flags & FLAG_SIGN_BIT) != 0) result.setOption5();
        return result;
    }

    /**
     * @return the option1
     */
    public boolean getOption1() {
        return option1;
    }

    public void setOption1() {
        this.option1 = true;
    }

    /**
     * @return the option2
     */
    public boolean getOption2() {
        return option2;
    }

    public void setOption2() {
        this.option2 = true;
    }

    /**
     * @return the option3
     */
    public boolean getOption3() {
        return option3;
    }

    public void setOption3() {
        this.option3 = true;
    }

    /**
     * @return the option4
     */
    public boolean getOption4() {
        return option4;
    }

    public void setOption4() {
        this.option4 = true;
    }

    /**
     * @return the option5
     */
    public boolean getOption5() {
        return option5;
    }

    public void setOption5() {
        this.option5 = true;
    }

    public void write(OutputStream pOut) throws IOException {
        Assert.notNull(pOut);
        LongCodec lCodec = new LongCodec(computeFlags());
        lCodec.write(pOut);
    }

    protected int computeFlags() {
        int flag = 0;
        if (getOption1()) flag |= FLAG_BIT_1;
        if (getOption2()) flag |= FLAG_BIT_2;
        if (getOption3()) flag |= FLAG_BIT_4;
        if (getOption4()) flag |= FLAG_BIT_8;
        if (getOption5()) flag |= FLAG_SIGN_BIT;
        return flag;
    }

}
