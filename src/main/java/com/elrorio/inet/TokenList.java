package com.elrorio.inet;

import com.elrorio.util.StringTools;

import java.util.Arrays;
import java.util.NoSuchElementException;

public final class TokenList implements Comparable {
    public static byte[] readBytes(java.io.InputStream inputstream) throws java.io.IOException {
        return ByteBlock.readBytes(inputstream);
    }

    public static void writeBytes(byte abyte0[], java.io.OutputStream outputstream) throws java.io.IOException {
        ByteBlock.writeBytes(abyte0, outputstream);
    }

    public static byte[] encode(String as[]) {
        StringBuffer stringbuffer = new StringBuffer();

        // The literal is placed only between tokens, so three tokens get two separators.
        for (int i = 0; i < as.length; i++) {
            if (i > 0) {
                stringbuffer.append("");
            }
            stringbuffer.append(as[i]);
        }

        // Encodes with the charset in strings[1], while read, readTokens and writeTokens use
        // strings[0].
        return StringTools.encode(stringbuffer.toString(), strings[1]);
    }

    public static String[] split(byte abyte0[]) {
        // Decodes with the same strings[1] charset that encode uses before splitting on the
        // literal.
        return StringTools.split(decode(abyte0), "", false);
    }
    public static String decode(byte abyte0[]) {
        return StringTools.decode(abyte0, strings[1]);
    }

    public static String[] readTokens(java.io.InputStream inputstream) throws java.io.IOException {
        byte abyte0[] = ByteBlock.readRawBytes(inputstream);
        String s = new String(abyte0, strings[0]);
        // StringTokenizer treats each character of its delimiter argument as a separator and never
        // yields empty tokens, so runs of delimiters collapse into one.
        java.util.StringTokenizer stringtokenizer = new java.util.StringTokenizer(s, "");
        // countTokens is taken before any nextToken call, so the array fits every token.
        String as[] = new String[stringtokenizer.countTokens()];

        for (int i = 0; i < as.length; i++) {
            as[i] = stringtokenizer.nextToken();
        }

        return as;
    }

    public static TokenList read(java.io.InputStream inputstream) throws java.io.IOException {
        byte abyte0[] = ByteBlock.readRawBytes(inputstream);
        // Parses the same way as readTokens but keeps the raw bytes, so writeTo can reproduce them
        // byte for byte.
        java.util.StringTokenizer stringtokenizer = new java.util.StringTokenizer(new String(abyte0, strings[0]), "");
        String as[] = new String[stringtokenizer.countTokens()];

        for (int i = 0; i < as.length; i++) {
            as[i] = stringtokenizer.nextToken();
        }

        return new TokenList(as, abyte0);
    }

    public static void writeTokens(String as[], java.io.OutputStream outputstream) throws java.io.IOException {
        com.elrorio.util.Assert.notNull(as);
        com.elrorio.util.Assert.notNull(outputstream);
        // Joins through toString and encodes with strings[0], the charset read decodes with.
        ByteBlock.writeRawBytes((new TokenList(as)).toString().getBytes(strings[0]), outputstream);
    }

    public TokenList(String as[]) {
        this(as, null);
    }

    private TokenList(String as[], byte abyte0[]) {
        com.elrorio.util.Assert.notNull(as);
        // A null rawBytes marks a list built from strings rather than read from a stream.
        rawBytes = abyte0;
        tokens = as;
    }

    public String[] getTokens() {
        try {
            // Returns a copy of the array, so callers cannot reorder or replace this list's
            // tokens.
            return (String[]) (String[]) tokens.clone();
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
    }

    public String toString() {
        StringBuffer stringbuffer = new StringBuffer();
        for (int i = 0; i < tokens.length; i++) {
            stringbuffer.append(tokens[i]);
            if (i < tokens.length - 1)
                stringbuffer.append("");
        }

        return stringbuffer.toString();
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof TokenList))
            return false;
        TokenList tokenlist = (TokenList) obj;
        return Arrays.equals(tokens, tokenlist.tokens);
    }

    public int hashCode() {
        int i = 0;
        for (int j = 0; j < tokens.length; j++) {
            // Multiplying by 39 at each step makes order count: tokens a, b give a.hashCode() * 39
            // + b.hashCode().
            i = i * 39 + tokens[j].hashCode();
        }
        return i;
    }

    public int compareTo(Object obj) {
        TokenList tokenlist = (TokenList) obj;
        // Ordering follows the joined text, so lists sort by their toString, not by token count.
        return toString().compareTo(tokenlist.toString());
    }

    public void writeTo(java.io.OutputStream outputstream) throws java.io.IOException {
        com.elrorio.util.Assert.notNull(outputstream);

        // Bytes kept by read take precedence over re-encoding the tokens.
        if (rawBytes != null) {
            ByteBlock.writeRawBytes(rawBytes, outputstream);
        } else {
            writeTokens(tokens, outputstream);
        }
    }

    /**
     * The search follows this list's order: with this list [x, y] and the other [y, x] it returns
     * x. With no shared token it throws NoSuchElementException carrying strings[2], and it costs
     * one contains scan of the other list per token here.
     */
    public String findCommon(TokenList tokenlist) {
        java.util.List list = Arrays.asList(tokenlist.tokens);

        for (int i = 0; i < tokens.length; i++)
            if (list.contains(tokens[i])) {
                return tokens[i];
            }

        throw new NoSuchElementException(strings[2]);
    }

    /**
     * A one-character input gets an extra XOR with 88 before decodeString; longer input passes
     * through unchanged.
     */
    private static char[] decodeChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 88;
        }
        return ac;
    }

    /**
     * XORs each character with a key repeating every five positions, 116, 42, 100, 118, 88. The
     * array is changed in place and the result is interned.
     */
    private static java.lang.String decodeString(char ac[]) {
        int i = 0;
        for (int j = ac.length; j > i; i++) {
            char c = ac[i];
            char c1 = switch (i % 5) {
                case 0 -> 116;
                case 1 -> 42; // '*'
                case 2 -> 100; // 'd'
                case 3 -> 118; // 'v'
                default -> 88; // 'X'
            };
            ac[i] = (char) (c ^ c1);
        }
        return (new String(ac)).intern();
    }

    private static final java.lang.String strings[];
    private final byte rawBytes[];
    private static final String DELIMITER = "";
    private static final String SEPARATOR = "";
    private String tokens[];
    static {
        strings = (new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))});
    }

}
