/*
 * Converts WebConfigurationMsg messages to and from a byte stream under message type 0xb. The body
 * holds four consecutive blocks: the configuration, the default ciphers, the login resources and
 * the logo. The first three go through XmlObjectAssembler; the logo is written as raw bytes with
 * ByteBlock. restore reads the blocks back in the same order, so store and restore must change
 * together. The message class is resolved on first use and cached in
 * WebConfigurationMsg.messageClass.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.TaggedProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WebConfigurationMsg$Assembler implements ManagerMsgAssembler {

    /**
     * Computed once, when the class initializes, by passing the stored string through
     * charsFromString and then xorDecode.
     */
    private static final String messageClassName = xorDecode(charsFromString(""));

    public int getMessageType() {
        return 0xb;
    }

    public Class getMessageClass() {
        // The check is not synchronized, so concurrent first calls may each perform the lookup.
        if(WebConfigurationMsg.messageClass == null)
            WebConfigurationMsg.messageClass = WebConfigurationMsg.classForName(messageClassName);
        return WebConfigurationMsg.messageClass;
    }

    public void store(ManagerMsg message, OutputStream out)
        throws IOException {
        WebConfigurationMsg webMsg = (WebConfigurationMsg)message;
        // The write order here defines the block order that restore reads; swapping any two lines
        // breaks the casts there.
        XmlObjectAssembler.store(webMsg.getConfiguration(), out);
        XmlObjectAssembler.store(webMsg.getDefaultCiphers(), out);
        XmlObjectAssembler.store(webMsg.getLoginResources(), out);
        // The logo bytes are written as they are, with no XML step, so restore reads them back
        // with ByteBlock.readBytes directly.
        ByteBlock.writeBytes(webMsg.getLogo(), out);
    }

    public ManagerMsg restore(SessionContext context, long id, InputStream in)
        throws IOException {
        // Each cast assumes the block at this position holds that type; a stream written in a
        // different order fails with ClassCastException.
        WebConfiguration configuration = (WebConfiguration)XmlObjectAssembler.restore(in);
        String[] ciphers = (String[])XmlObjectAssembler.restore(in);
        TaggedProperties[] loginResources = (TaggedProperties[])XmlObjectAssembler.restore(in);
        byte[] logo = ByteBlock.readBytes(in);
        return new WebConfigurationMsg(context, id, configuration, ciphers, loginResources, logo);
    }

    /**
     * Only a one-character string gets an extra XOR with 0x1d; any other length is unchanged.
     */
    private static char[] charsFromString(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x1d);
        }

        return chars;
    }

    /**
     * XORs each char in place with 89, 55, 84, 20 or 29, chosen by index modulo 5, so index 5
     * wraps back to 89. The result is interned.
     */
    private static String xorDecode(char[] chars) {
        int keyLength = 5;

        for (int i = 0, count = chars.length; i < count; i++) {
            char decodedChar = chars[i];
            switch (i % keyLength) {
                case 0: decodedChar = (char) (chars[i] ^ 89); break;
                case 1: decodedChar = (char) (chars[i] ^ 55); break;
                case 2: decodedChar = (char) (chars[i] ^ 84); break;
                case 3: decodedChar = (char) (chars[i] ^ 20); break;
                default: decodedChar = (char) (chars[i] ^ 29);
            }
            chars[i] = decodedChar;
        }

        return new String(chars).intern();
    }
}
