package com.elrorio;

public class ProgressEvent extends KeyEvent2 {
    private String name;
    private String source;
    private long offset;
    private long length;
    private boolean complete = false;

    private static final String[] strings =
    new String[] {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    public ProgressEvent(Object source, String name, String s,
            long offset, long length) {
        super(source);
        this.name = name;
        this.source = s;
        this.offset = offset;
        this.length = length;
    }

    public ProgressEvent(Object source, String name, String s,
            long offset, long length, boolean complete) {
        super(source);
        this.name = name;
        this.source = s;
        this.offset = offset;
        this.length = length;
        this.complete = complete;
    }


    public String getName() {
        return name;
    }

    public boolean isComplete() {
        return complete;
    }

    public String getSourceName() {
        return source;
    }

    public long getOffset() {
        return offset;
    }

    public long getLength() {
        return length;
    }


    public void dispatch(EventVisitor v) {
        if (v != null)
            v.visit(this);
    }


    public String toString() {
        return new StringBuffer().append(strings[2]).append(name)
                .append(strings[1]).append(offset).append(strings[0])
                .append(length).append(strings[3]).append(source)
                .toString();
    }

     private static char[] toXorChars(String s) {
            // single-character strings get an extra XOR before decoding
            char[] chars = s.toCharArray();
            if (chars.length == 1)
                chars[0] ^= 35;
            return chars;
      }

        private static String xorDecode(char[] chars) {

            for (int i = 0, length = chars.length; i < length; i ++) {
                chars[i] ^= i % 5 == 0? '6' : i % 5 == 1 ? '9' : i % 5 == 2 ? '\u000e' : i % 5 == 3 ? 'w' : '#';
            }
            return new String(chars).intern();
        }

}
