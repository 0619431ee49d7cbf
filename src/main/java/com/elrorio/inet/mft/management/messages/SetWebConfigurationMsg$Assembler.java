/*
 * Serializes SetWebConfigurationMsg for message type 12. store writes the web configuration and
 * the TaggedProperties array through XmlObjectAssembler, then the logo bytes through ByteBlock.
 * restore reads the three items back in that order and builds a message with the supplied context
 * and id. getMessageClass resolves the class named by the single decoded constant once and caches
 * it in SetWebConfigurationMsg.messageClass, which both classes share.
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

public class SetWebConfigurationMsg$Assembler
        implements ManagerMsgAssembler {
    /**
     * Built at class initialization by passing the literal through toMaskedChars and then decode.
     */
    private static final String className = decode(toMaskedChars(""));

    public SetWebConfigurationMsg$Assembler() {
    }

    public int getMessageType() {
        return 12;
    }

    public Class getMessageClass() {
        // The first call loads and stores the class; later calls reuse the cached value.
        return SetWebConfigurationMsg.messageClass == null
                ? (SetWebConfigurationMsg.messageClass = SetWebConfigurationMsg.load(className))
                : SetWebConfigurationMsg.messageClass;
    }

    public void store(ManagerMsg msg, OutputStream outputStream)
            throws IOException {
        SetWebConfigurationMsg message = (SetWebConfigurationMsg) msg;
        XmlObjectAssembler.store(message.getConfiguration(), outputStream);
        XmlObjectAssembler.store(message.getResources(), outputStream);
        // The logo bytes go last and restore reads them last, so reordering either side breaks the
        // stream.
        ByteBlock.writeBytes(message.getLogoData(), outputStream);
    }

    public ManagerMsg restore(SessionContext context, long id,
                              InputStream inputStream)
            throws IOException {
        WebConfiguration configuration = (WebConfiguration) XmlObjectAssembler.restore(inputStream);
        // The cast needs the second item in the stream to be a TaggedProperties array.
        TaggedProperties resources[] = (TaggedProperties[]) XmlObjectAssembler.restore(inputStream);
        byte logoData[] = ByteBlock.readBytes(inputStream);
        return new SetWebConfigurationMsg(context, id, configuration, resources, logoData);
    }

    private static char[] toMaskedChars(String s) {
        char ac[] = s.toCharArray();
        // Only a single-character input is XORed with 0x34 here.
        if (ac.length == 1) {
            ac[0] ^= 0x34;
        }
        return ac;
    }

    // Reverses the XOR masking applied to the embedded string constant.
    private static String decode(char[] ac) {
        for (int i = 0; i < ac.length; i++) {
            int key;
            // Index 3 selects key 26; index 9 gives 9 % 5 = 4 and the default key 52.
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 52;
                    break;
            }
            ac[i] = (char) (ac[i] ^ key);
        }
        return (new String(ac)).intern();
    }
}
