/*
 * Mutable holder of seven independent boolean flags, all false until set; FileInfo2 requires one
 * and keeps the reference it was given, so later setter calls show through that FileInfo2.
 */
package com.elrorio.inet.file;

public class FileFlags {

    private boolean option1;
    private boolean option2;
    private boolean option3;
    private boolean option4;
    private boolean option5;
    private boolean option6;
    private boolean option7;

    /**
     * Setters store the value unchecked; getters return it unchanged.
     */
    public void setOption1(boolean option1) {
        this.option1 = option1;
    }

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

    /**
     * No flag depends on another; each pair of accessors touches only its own field.
     */
    public boolean getOption7() {
        return option7;
    }

}
