/*
 * Stores a License as text fields, each followed by a separator, with a hex signature over that
 * text appended. write formats the license, signs the encoded text with the Signer and writes the
 * text plus the hex signature. read loads the whole file, splits it, rebuilds the License and
 * re-formats it to check the stored signature. Because verification runs format again, format and
 * parse must keep the same field order, markers and date pattern.
 */
package com.elrorio.inet.mft.management.licensing;

import com.elrorio.KeyPairSigner;
import com.elrorio.Signer;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LicenseFile implements LicenseStore {
    /**
     * Appended after every field, including the last, so the hex signature follows directly and
     * becomes the sixth part on split.
     */
    private static final String separator = "";
    private static final String dateFormat = fromChars(
        toChars("")
    );
    /**
     * Written in place of a null host and mapped back to null on read, compared ignoring case.
     */
    private static final String noHostMarker = fromChars(
        toChars("")
    );
    private static final String encoding = fromChars(
        toChars("")
    );
    /**
     * Plays the same role as noHostMarker, but for a null expiration date.
     */
    private static final String noDateMarker = fromChars(
        toChars("")
    );
    /**
     * Passed to Assert.isTrue when the signature check fails; it becomes the LicenseException
     * message.
     */
    private static final String verifyMessage = fromChars(
        toChars(""
        )
    );
    private final File file;
    private final Signer signer;

    public LicenseFile(File file, Signer signer) {
        Assert.notNull(file);
        this.file = file;
        Assert.notNull(signer);
        this.signer = signer;
    }

    public LicenseFile(String fileName, PublicKey publicKey, PrivateKey privateKey) {
        // Opens the named file with a KeyPairSigner built from the two keys.
        this(new File(fileName), new KeyPairSigner(publicKey, privateKey));
    }

    public void write(License license)
            throws IOException {
        boolean checkFlag = com.elrorio.inet.mft.management.licensing.License.checkFlag;
        String unsignedData = format(license);
        // The signature covers only the encoded field text, not the hex signature appended after
        // it.
        byte[] signature = signer.sign(StringTools.encode(unsignedData, encoding));
        OutputStream stream = new FileOutputStream(file);
        try {
            stream.write(
                StringTools.encode(
                    new StringBuffer().append(unsignedData)
                        .append(HexFormat.formatData(signature))
                        .toString(), encoding
                )
            );
        } finally {
            // Closed in finally so the stream is released even if the write throws.
            IOTools.close(stream);
        }
        if (checkFlag) {
            Event.handledCount++;
        }
    }

    public License read()
            throws IOException {
        boolean checkFlag = com.elrorio.inet.mft.management.licensing.License.checkFlag;
        FileInputStream stream = new FileInputStream(file);
        // Sized from file.length() cast to int, so the whole file is read in one buffer.
        byte[] bytes = new byte[(int) file.length()];
        License license;
        try {
            IOTools.read(bytes, stream);
            // Decoded with the same encoding used by write; any parse failure arrives as
            // LicenseException.
            license = parse(StringTools.decode(bytes, encoding));
        } finally {
            IOTools.close(stream);
        }
        if (Event.handledCount != 0) {
            com.elrorio.inet.mft.management.licensing.License.checkFlag = !checkFlag;
        }
        return license;
    }

    private String format(License license) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(license.getProduct())
            .append(separator)
            .append(license.getOwner())
            .append(separator)
            .append(license.getType())
            .append(separator)
            .append((license.getHost() != null) ? license.getHost() : noHostMarker)
            .append(separator)
            .append(
                (license.getExpirationDate() != null)
                    ? new SimpleDateFormat(dateFormat).format(license.getExpirationDate())
                    : noDateMarker
            )
            .append(separator);
        // Example: product P, owner O, type T, null host and null date give P, sep, O, sep, T,
        // sep, noHostMarker, sep, noDateMarker, sep.
        return buffer.toString();
    }

    private License parse(String string)
            throws LicenseException {
        Assert.isValidString(string);
        try {
            // Needs at least six parts, five fields and the signature. Fewer parts throw
            // ArrayIndexOutOfBoundsException, which the catch below turns into LicenseException.
            String[] info = StringTools.split(string, separator, false);
            String product = info[0];
            String user = info[1];
            String description = info[2];
            String computer = info[3].equalsIgnoreCase(noHostMarker) ? null : info[3];
            String textDate = info[4];
            // An unparseable date throws ParseException, which is also converted below.
            Date endDate = textDate.equalsIgnoreCase(noDateMarker)
                ? null
                : new SimpleDateFormat(dateFormat).parse(textDate);
            String signature = info[5];
            // An invalid product, owner or type fails the constructor's Assert checks and also
            // lands in the catch.
            License license = new License(product, user, description, computer, endDate);
            // The signed text is rebuilt from the parsed License rather than taken from the file,
            // so the check passes only if formatting the parsed values reproduces exactly the text
            // that was signed.
            Assert.isTrue(
                signer.verify(
                    StringTools.encode(format(license), encoding),
                    HexFormat.parseData(signature)
                ), verifyMessage
            );
            return license;
        } catch (Exception ex) {
            throw new LicenseException(ex.getMessage());
        }
    }

    // Decodes an obfuscated string constant (first step).
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is changed here.
        if (chars.length == 1) { chars[0] ^= 0x0008; }
        return chars;
    }

    // Decodes an obfuscated string constant (second step).
    private static String fromChars(char[] chars) {
        char[] ca = chars;
        // Position modulo 5 picks the XOR value, and the same pass undoes itself.
        for (int i = 0, len = ca.length; i < len; i++) {
            char c;
            switch (i % 5) {
                case 0: { c = 0x007B; break; }
                case 1: { c = 0x0055; break; }
                case 2: { c = 0x000E; break; }
                case 3: { c = 0x007F; break; }
                default: { c = 0x0008; break; }
            }
            ca[i] ^= c;
        }
        // Equal results share one pooled String.
        return new String(ca).intern();
    }
}
