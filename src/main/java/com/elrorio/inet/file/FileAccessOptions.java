/*
 * Mutable holder of seventeen independent boolean access flags, all false until a setter runs;
 * callers fill one in and hand it to FileNode.open together with a FileOpenOptions.
 * FileHandleInputStream sets option1, FileHandleOutputStream sets option3, LocalFileHandle reads
 * only option3, and FileInfo2 keeps a reference to one.
 */
package com.elrorio.inet.file;

public class FileAccessOptions {

    /**
     * Set to true by FileHandleInputStream for its read handle; FileHandleOutputStream leaves it
     * false.
     */
    private boolean option1;
    private boolean option2;
    /**
     * The only flag LocalFileHandle inspects: when true its constructor extends the
     * RandomAccessFile mode string. FileHandleOutputStream sets it for write handles.
     */
    private boolean option3;
    private boolean option4;
    private boolean option5;
    private boolean option6;
    private boolean option7;
    private boolean option8;
    private boolean option9;
    private boolean option10;
    private boolean option11;
    private boolean option12;
    private boolean option13;
    private boolean option14;
    private boolean option15;
    private boolean option16;
    private boolean option17;

    /**
     * Setters store the value without checks, so any combination of flags is accepted; nothing in
     * this class makes one flag exclude or imply another.
     */
    public void setOption1(boolean option1) {
        this.option1 = option1;
    }

    /**
     * Getters report only what was last set, false for a flag never set.
     */
    public boolean getOption1() {
        return option1;
    }

    public void setOption2(boolean option2) {
        this.option2 = option2;
    }

    public boolean getOption2() {
        return option2;
    }

    public void setOption3(boolean option3) {
        this.option3 = option3;
    }

    public boolean getOption3() {
        return option3;
    }

    public void setOption4(boolean option4) {
        this.option4 = option4;
    }

    public boolean getOption4() {
        return option4;
    }

    public void setOption5(boolean option5) {
        this.option5 = option5;
    }

    public boolean getOption5() {
        return option5;
    }

    public void setOption6(boolean option6) {
        this.option6 = option6;
    }

    public boolean getOption6() {
        return option6;
    }

    public void setOption7(boolean option7) {
        this.option7 = option7;
    }

    public boolean getOption7() {
        return option7;
    }

    public void setOption8(boolean option8) {
        this.option8 = option8;
    }

    public boolean getOption8() {
        return option8;
    }

    public void setOption9(boolean option9) {
        this.option9 = option9;
    }

    public boolean getOption9() {
        return option9;
    }

    public void setOption10(boolean option10) {
        this.option10 = option10;
    }

    public boolean getOption10() {
        return option10;
    }

    public void setOption11(boolean option11) {
        this.option11 = option11;
    }

    public boolean getOption11() {
        return option11;
    }

    public void setOption12(boolean option12) {
        this.option12 = option12;
    }

    public boolean getOption12() {
        return option12;
    }

    public void setOption13(boolean option13) {
        this.option13 = option13;
    }

    public boolean getOption13() {
        return option13;
    }

    public void setOption14(boolean option14) {
        this.option14 = option14;
    }

    public boolean getOption14() {
        return option14;
    }

    public void setOption15(boolean option15) {
        this.option15 = option15;
    }

    public boolean getOption15() {
        return option15;
    }

    public void setOption16(boolean option16) {
        this.option16 = option16;
    }

    public boolean getOption16() {
        return option16;
    }

    /**
     * LocalFileHandle reads the flags once, in its constructor, so changing this object after open
     * has no effect on a handle already created.
     */
    public void setOption17(boolean option17) {
        this.option17 = option17;
    }

    public boolean getOption17() {
        return option17;
    }

}
