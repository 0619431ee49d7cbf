package com.elrorio.inet;

public class ExecTask extends AbstractSessionTask {
    public static final String requestName;
    
    static {
        requestName = decodeString(decodeChars(""));
    }

    public ExecTask() {
    }

    public ExecTask(final ExecTask execTask) {
        super(execTask);
    }

    public Object clone() {
        return new ExecTask(this);
    }

    @Override
    protected void execute() throws Exception {
        final Message buildRequest = this.buildRequest();
        this.stream.send(buildRequest);
        this.checkResponse(this.readResponse());
    }

    private Message buildRequest() {
        return new AuthRequest(this.connection.getUsername(), this.host, ExecTask.requestName, new byte[0]);
    }

    private static char[] decodeChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            final char[] array = charArray;
            final int n = 0;
            array[n] ^= '\u0017';
        }
        return charArray;
    }

    // Decodes a string literal with a repeating five-character XOR key
    private static String decodeString(final char[] array) {
        final char[] charArray = (char[])array;
        for (int i = 0, n = charArray.length; i < n; ++i) {
            final char[] array2 = charArray;
            final int n2 = i;
            final char c = array2[n2];
            final char c2;
            switch (i % 5) {
                case 0: {
                    c2 = '4';
                    break;
                }
                case 1: {
                    c2 = 'U';
                    break;
                }
                case 2: {
                    c2 = '(';
                    break;
                }
                case 3: {
                    c2 = ',';
                    break;
                }
                default: {
                    c2 = '\u0017';
                    break;
                }
            }
            array2[n2] = (char)(c ^ c2);
        }
        return new String(charArray).intern();
    }
}
