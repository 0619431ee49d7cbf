/*
 * Mutable holder of eleven boolean open flags, all false until set. FileHandleInputStream sets
 * options 3 and 9, and FileHandleOutputStream sets 4 and 10. LocalFileHandle only null-checks the
 * object and reads none of the flags, so for local files they change nothing.
 */
package com.elrorio.inet.file;

public class FileOpenOptions {

    /**
     * Fields are protected, unlike FileAccessOptions, so subclasses and the package can read and
     * write them without the accessors.
     */
    protected boolean option1;
    protected boolean option2;
    protected boolean option3;
    protected boolean option4;
    protected boolean option5;
    protected boolean option6;
    protected boolean option7;
    protected boolean option8;
    protected boolean option9;
    protected boolean option10;
    protected boolean option11;

    /**
     * Getters return the last value set, false by default.
     */
    public boolean getOption1() {
        return option1;
    }

    public void setOption1(boolean option1) {
        this.option1 = option1;
    }

    public boolean getOption2() {
        return option2;
    }

    public void setOption2(boolean option2) {
        this.option2 = option2;
    }

    public boolean getOption3() {
        return option3;
    }

    public void setOption3(boolean option3) {
        this.option3 = option3;
    }

    public boolean getOption4() {
        return option4;
    }

    public void setOption4(boolean option4) {
        this.option4 = option4;
    }

    public boolean getOption5() {
        return option5;
    }

    public void setOption5(boolean option5) {
        this.option5 = option5;
    }

    public boolean getOption6() {
        return option6;
    }

    public void setOption6(boolean option6) {
        this.option6 = option6;
    }

    public boolean getOption7() {
        return option7;
    }

    public void setOption7(boolean option7) {
        this.option7 = option7;
    }

    public boolean getOption8() {
        return option8;
    }

    public void setOption8(boolean option8) {
        this.option8 = option8;
    }

    public boolean getOption9() {
        return option9;
    }

    public void setOption9(boolean option9) {
        this.option9 = option9;
    }

    public boolean getOption10() {
        return option10;
    }

    public void setOption10(boolean option10) {
        this.option10 = option10;
    }

    public boolean getOption11() {
        return option11;
    }

    /**
     * Setters store values unchecked; no flag excludes another.
     */
    public void setOption11(boolean option11) {
        this.option11 = option11;
    }

}
