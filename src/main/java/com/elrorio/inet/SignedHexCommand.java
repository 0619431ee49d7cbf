/*
 * Request that adds a raw signature array to the fields BaseRequest holds, with create taking its
 * id from lookupIdOf. getParametersString appends the suffix constant and a hex view of the
 * signature to the parent's text. accept routes the request to a StatusEventHandler6.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * Request carrying a raw signature; its parameter string shows the
 * signature in hex.
 */
public final class SignedHexCommand extends BaseRequest {
    private final byte[] signature;
    /**
     * Separator placed between the parent's parameter text and the hex signature, built once at
     * class load.
     */
    private static final String suffix = xorDecode(toXorChars(""));

    public static SignedHexCommand create(SessionContext context, byte[] data,
                                          long reserved, long sequence, long length, byte[] signature)
    {
        return new SignedHexCommand(context, lookupIdOf(context), data, reserved,
                sequence, length, signature);
    }

    /**
     * Creates request.
     *
     * @param signature raw signature
     */
    public SignedHexCommand(SessionContext context, long id, byte[] data,
                   long length, long reserved, long index, byte[] signature)
    {
        super(context, id, data, length, reserved,index);
        // The signature must be non-null. The array is kept as given, not copied, and getSignature
        // returns that same array.
        Assert.notNull(signature);
        this.signature = signature;
    }

    /** Returns raw signature. */
    public byte[] getSignature()
    {
        return signature;
    }

    /**
     * Returns the parent's parameters followed by a separator and the hex
     * representation of the signature.
     */
    public String getParametersString()
    {
        // Only the bytes from index 0 up to clampBatch(signature.length) are formatted. The stored
        // signature itself is not shortened.
        return new StringBuffer().append(super.getParametersString())
                .append(suffix).append(
                        new HexFormat().format(signature, 0, 
                                clampBatch(signature.length))).toString();
    }


    /**
     * The cast expects a StatusEventHandler6. Any other handler type raises ClassCastException.
     */
    protected void accept(EventHandler eventhandler)
    {
        ((StatusEventHandler6) eventhandler).handleEvent(this);
    }

    private static char[] toXorChars(String s)
    {
        char[] ac = s.toCharArray();
        if (ac.length == 1)
        {
            ac[0] = (char) (ac[0] ^ 'I');
        }
        return ac;
    }

    /**
     * Each character is XORed in place with a key chosen by its index modulo 5, and the result is
     * interned.
     */
    private static String xorDecode(char[] ac)
    {
        char[] ac1 = ac;
        int i = ac1.length;
        for (int j = 0; j < i; j++)
        {
            ac1[j] = (char) (ac1[j] ^ switch (j % 5) {
                case 0 -> 15;
                case 1 -> 112;
                case 3 -> 120;
                case 2 -> 56;
                default -> 73;
            });
        }

        return new String(ac1).intern();
    }
}
