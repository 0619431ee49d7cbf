package com.elrorio.inet;

public final class FileChooserAction {

    public static final FileChooserAction blankFirst = new FileChooserAction("");
    public static final FileChooserAction blankSecond = new FileChooserAction("");
    public static final FileChooserAction blankThird = new FileChooserAction("");
    public static final FileChooserAction blankFourth = new FileChooserAction("");
    public static final FileChooserAction blankFifth = new FileChooserAction("");
    public static final FileChooserAction blankSixth = new FileChooserAction("");
    public static final FileChooserAction namedValue = new FileChooserAction(decodeString(decodeChars("")));
    private final String value;
    private static final String errorMessage = decodeString(decodeChars(""));

    public static FileChooserAction fromValue(String value) {
        if (blankFirst.value.equals(value)) return blankFirst;
        if (blankSecond.value.equals(value)) return blankSecond;
        if (blankThird.value.equals(value)) return blankThird;
        if (blankFourth.value.equals(value)) return blankFourth;
        if (blankFifth.value.equals(value)) return blankFifth;
        if (blankSixth.value.equals(value)) return blankSixth;
        if (namedValue.value.equals(value)) return namedValue;
        throw new IllegalArgumentException(errorMessage);
    }

    private FileChooserAction(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || !getClass().equals(obj.getClass())) return false;
        FileChooserAction other = (FileChooserAction)obj;
        return value.equals(other.value);
    }

    public int hashCode() {
        return value.hashCode();
    }

    public String toString() {
        return value;
    }

    private static char[] decodeChars(String encoded) {
        char[] value = encoded.toCharArray();
        if (value.length == 1) value[0] = (char)(value[0]^30);
        return value;
    }

    private static String decodeString(char[] data) {
        char[] xor = data;
        for (int i = 0, iMax = data.length; i < iMax; i++) {
            char key = 0;
            switch (i%5) {
                case 0: key = 'G'; break;
                case 1: key = 'R'; break;
                case 2: key = '@'; break;
                case 3: key = '\u0004'; break;
                default: key = '\u001E';
            }
            xor[i] = (char)(data[i]^key);
        }
        return new String(xor).intern();
    }
}
