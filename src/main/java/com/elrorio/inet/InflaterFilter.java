/*
 * Runs blocks of bytes through a ZlibStream, calling deflate when decode is true and inflate when
 * it is false. startEncoding and finishEncoding reinitialise the engine and switch that flag. Each
 * transform call points the engine at the input range and at one shared buffer of 131072 bytes,
 * then runs one step with argument 1. It returns a fresh copy of what the step produced. Any
 * nonzero status raises a RuntimeException with a fixed message.
 */
package com.elrorio.inet;

public class InflaterFilter extends Codec2 {

    private boolean decode = false;
    private final ZlibStream engine;
    /**
     * Reused by every call, so one call returns at most 131072 bytes, and one instance's calls
     * share this buffer.
     */
    private final byte[] buffer;
    private static final int BUFFER_SIZE = 131072;
    private static final String strings = decodeChars(encodeChars(""));
    public static final String NAME;

    public InflaterFilter(boolean decode) {
        // NAME is already set here, because the static block has run before any instance exists.
        super(NAME);
        this.buffer = new byte[BUFFER_SIZE];
        this.engine = new ZlibStream();
        this.decode = decode;
        // When decode is true and ZlibStream.instanceCount is 0, the constructor returns after
        // deflateInit. In every other case it goes on to inflateInit.
        if (this.decode) {
            this.engine.deflateInit(-1);
            if (ZlibStream.instanceCount == 0) {
                return;
            }
        }

        this.engine.inflateInit();

    }

    public void startEncoding() {
        this.engine.deflateInit(-1);
        this.decode = true;

    }

    public void finishEncoding() {
        this.engine.inflateInit();
        this.decode = false;

    }

    public String getName() {
        return NAME;

    }

    public byte[] transform(byte[] data) {
        return this.transform(data, 0, data.length);

    }

    public byte[] transform(byte[] data, int offset, int length) {
        this.engine.inputBuffer = data;
        this.engine.inputOffset = offset;
        this.engine.inputAvail = length;
        this.engine.outputBuffer = this.buffer;
        this.engine.outputOffset = 0;
        this.engine.outputAvail = BUFFER_SIZE;
        // The flag chosen at construction, or by the last start/finish call, picks the direction.
        int status = this.decode ? this.engine.deflate(1) : this.engine.inflate(1);
        if (status != 0) {
            throw new RuntimeException(strings);
        }

        // Output size is the buffer length minus the space left. For example, 131000 bytes left
        // means 72 were produced.
        int produced = BUFFER_SIZE - this.engine.outputAvail;
        byte[] result = new byte[produced];
        // Copying out means the next call's reuse of the buffer does not change arrays already
        // returned.
        System.arraycopy(this.buffer, 0, result, 0, produced);
        return result;

    }

    static {
        // Runs after the static field above, in textual order.
        NAME = decodeChars(encodeChars(""));

    }

    /**
     * A one-character input is XORed with 87; other lengths are unchanged.
     */
    private static char[] encodeChars(String text) {
        char[] p = text.toCharArray();
        if (p.length == 1) {
            p[0] ^= 87;
        }

        return p;
    }

    // XORs the characters with a repeating five-value key
    private static String decodeChars(char[] p) {
        int length = p.length;


        char[] array = p;
        for (int i = 0; length > i; ++i) {
            char[] array2 = array;
            int n = i;
            char c = array[i];


            int xor;
            // Key is chosen by i % 5. For example, index 5 wraps back to 10.
            switch (i % 5) {
                case 0:
                    xor = (char) 10;
                    break;
                case 1:
                    xor = (char) 110;
                    break;
                case 2:
                    xor = (char) 75;
                    break;
                case 3:
                    xor = (char) 38;
                    break;
                default:
                    xor = (char) 87;

            }
            array2[n] = (char) (c ^ xor);

            length = p.length;

        }

        String decoded = new String(array).intern();

        String s2 = decoded;

        return s2;

    }

}
