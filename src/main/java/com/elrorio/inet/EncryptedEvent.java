/*
 * A binary-parameter command that adds three byte arrays to the variant and qualifier its parent
 * keeps, and passes the same static encodedName to the parent every time. The static initializer
 * decodes encodingName, fills the string table and then encodes encodingName with the table's
 * first entry. The text factory converts variant, qualifier and primary through that same first
 * entry, while secondary and tertiary stay as bytes. getPrimaryText turns primary back into text
 * with the same entry for display.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;

public final class EncryptedEvent extends BinaryParamCommand
{
    public final static String encodingName;
    public final static byte[] encodedName;
    private final byte[] primary;
    private final byte[] secondary;
    private final byte[] tertiary;
    private static final String[] strings;

    static {
        final String[] decoded = new String[4];
        encodingName = decodeString(decodeChars(""));
        decoded[0] = decodeString(decodeChars(""));
        decoded[1] = decodeString(decodeChars(""));
        decoded[2] = decodeString(decodeChars(""));
        decoded[3] = decodeString(decodeChars(""));
        strings = decoded;
        // This must run after strings is assigned, because it reads strings[0]. Placed earlier, it
        // would index a null array.
        encodedName = StringTools.encode(encodingName, strings[0]);
    }

    public static EncryptedEvent create(final SessionContext context, final byte[] variant, final byte[] qualifier, final byte[] primary, final byte[] secondary, final byte[] tertiary) {
        return new EncryptedEvent(context, lookupIdOf(context), variant, qualifier, primary, secondary, tertiary);
    }

    public static EncryptedEvent createFromText(final SessionContext context, final String variant, final String qualifier, final String primary, final byte[] secondary, final byte[] tertiary) {
        return new EncryptedEvent(context, lookupAltIdOf(context), StringTools.encode(variant, EncryptedEvent.strings[0]), StringTools.encode(qualifier, EncryptedEvent.strings[0]), StringTools.encode(primary, EncryptedEvent.strings[0]), secondary, tertiary);
    }

    public EncryptedEvent(final SessionContext context, final long id, final byte[] variant, final byte[] qualifier, final byte[] primary, final byte[] secondary, final byte[] tertiary) {
        // Every instance hands the one shared encodedName array to its parent as its name.
        super(context, id, variant, qualifier, EncryptedEvent.encodedName);
        Assert.notNull(primary);
        this.primary = primary;
        // Primary and secondary must be non-null. Tertiary may be null, and it is then left out of
        // the summary.
        Assert.notNull(secondary);
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    public byte[] getPrimary() {
        return this.primary;
    }

    /**
     * Converts the primary bytes with the same table entry that createFromText used to encode
     * them.
     */
    public String getPrimaryText() {
        return StringTools.decode(this.primary, EncryptedEvent.strings[0]);
    }

    public byte[] getSecondary() {
        return this.secondary;
    }

    public byte[] getTertiary() {
        return this.tertiary;
    }

    /**
     * Appends the parent summary, then primary as text and secondary as hex. The labelled tertiary
     * hex part is added only when tertiary is non-null, and an empty string is appended otherwise.
     */
    public String getParametersString() {
        return new StringBuffer().append(super.getParametersString()).append(EncryptedEvent.strings[2]).append(this.getPrimaryText()).append(EncryptedEvent.strings[3]).append(HexFormat.formatData(this.secondary)).append((this.tertiary != null) ? new StringBuffer().append(EncryptedEvent.strings[1]).append(HexFormat.formatData(this.tertiary)).toString() : "").toString();
    }
    
    /**
     * Only a one-character string has its char XORed with 0x18 here.
     */
    private static char[] decodeChars(final String string) {
        final char[] chars = string.toCharArray();
        if (chars.length == 1) {
            final char[] array = chars;
            array[0] ^= 0x18;
        }
        return chars;
    }
    
    /**
     * Cycles through five XOR keys by index. For example, index 6 gives 6 % 5 = 1, which selects
     * 63. The result is interned.
     */
    private static String decodeString(final char[] chars) {
        for (int charCount = chars.length, i = 0; i < charCount; ++i) {
            final char[] array = chars;
            final int n = i;
            array[n] ^= ((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 != 3) ? 24 : 50) : 73) : 63) : 3);
        }
        return new String(chars).intern();
    }
}
