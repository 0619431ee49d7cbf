/*
 * Represents a request to delete a named account template within a named domain. createOutgoing
 * takes a fresh id from a GetIdRequest, while the public constructor is used when the id is
 * already known, as in Assembler.restore. The nested Assembler writes the domain and then the
 * template as ByteBlock strings, and reads them back in that order. Display text and the class
 * name come from lookupStrings arrays, decoded once at class load. The class object is cached in
 * the shared cachedClass field on first lookup.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteAccountTemplateMsg extends ManagerMsg {

    private final String domainName;
    private final String templateName;
    static Class cachedClass;
    /**
     * getName uses [0], and getParametersString uses [3], [2] and [1] as separators before the id,
     * the domain and the template.
     */
    private static final String[] lookupStrings = {decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};

    public static DeleteAccountTemplateMsg createOutgoing(SessionContext ctx,
            String domain, String template) {
        // The id comes from firing a GetIdRequest on ctx, so every outgoing message costs one
        // request before it exists.
        return new DeleteAccountTemplateMsg(ctx, new GetIdRequest(ctx).fire().getId(),
                domain, template);
    }

    public DeleteAccountTemplateMsg(SessionContext ctx, long id,
            String domain, String template) {
        // Domain and template are each checked with Assert.notNull before assignment, whether they
        // come from createOutgoing or from restore.
        super(ctx, id);
        Assert.notNull(domain);
        this.domainName = domain;
        Assert.notNull(template);
        this.templateName = template;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getTemplateName() {
        return templateName;
    }

    public String getName() {
        return lookupStrings[0];
    }

    public String getParametersString() {
        // For id 12, domain "d" and template "t", the result is [3] + "12" + [2] + "d" + [1] +
        // "t".
        return new StringBuffer()
                .append(lookupStrings[3]).append(id)
                .append(lookupStrings[2]).append(domainName)
                .append(lookupStrings[1]).append(templateName)
                .toString();
    }

    /**
     * The cast ties this message to its own Handler; passing a handler of another message type
     * throws a ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // initCause returns Throwable, so the result is cast back to NoClassDefFoundError
            // before it is thrown.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-char input is XORed, with '8'; the array comes from toCharArray, so later
     * in-place changes do not reach the caller's string.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '8');
        }
        return chars;
    }

    // XOR-decodes an obfuscated string literal with a five-value key cycle
    private static String decodeString(char[] chars) {
        char[] buffer = chars;
        char[] result = chars;
        int length = chars.length;

        // The five keys cycle with the index: index 3 gives key 104, index 6 gives 6 % 5 = 1 and
        // key 72. The loop writes back into chars, so the same array becomes the returned string.
        for (int i = 0; length > i; ++i) {
            char[] target = buffer;
            int index = i;
            char c = buffer[i];
            byte key;
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 56;
            }

            target[index] = (char) (c ^ key);
        }

        // The interned result is shared with any equal string elsewhere in the JVM.
        return (new String(result)).intern();
    }

    public interface Handler extends EventHandler {

        void handle(DeleteAccountTemplateMsg deleteAccountTemplateMsg);
    }

    public static class Assembler implements ManagerMsgAssembler {

        /**
         * Uses the Assembler's own decodeString, with keys 54, 60, 48, 28 and 116, not the outer
         * class's cycle.
         */
        private static final String[] lookupStrings = {decodeString(toXorChars("")), decodeString(toXorChars(""))};

        public int getMessageType() {
            // The type code this assembler reports for the message.
            return 45;
        }

        public Class getMessageClass() {
            // Reads and writes the outer class's static cachedClass, so only the first call goes
            // through loadClass.
            return cachedClass == null ? (cachedClass = loadClass(lookupStrings[0])) : cachedClass;
        }

        public void store(ManagerMsg m, OutputStream out) throws IOException {
            // The cast throws a ClassCastException if the message is not a
            // DeleteAccountTemplateMsg.
            DeleteAccountTemplateMsg dam = (DeleteAccountTemplateMsg) m;
            ByteBlock.writeString(dam.getDomainName(), lookupStrings[1], out);
            // Written after the domain; both writes pass the same lookup string that restore
            // passes to readString.
            ByteBlock.writeString(dam.getTemplateName(), lookupStrings[1], out);
        }

        public ManagerMsg restore(SessionContext ctx, long id, InputStream in) throws IOException {
            String domain = ByteBlock.readString(in, lookupStrings[1]);
            // The second string in the stream is taken as the template, matching the write order
            // in store.
            String template = ByteBlock.readString(in, lookupStrings[1]);
            return new DeleteAccountTemplateMsg(ctx, id, domain, template);
        }

        private static char[] toXorChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                // In the Assembler, one-char inputs are XORed with 't' instead of the outer '8'.
                chars[0] = (char) (chars[0] ^ 't');
            }

            return chars;
        }

        // XOR-decodes an obfuscated string literal with a five-value key cycle
        private static String decodeString(char[] chars) {
            char[] buffer = chars;
            char[] result = chars;
            int length = chars.length;

            // Keys cycle every five chars: index 4 uses the default 116, and index 5 starts over
            // at 54.
            for (int i = 0; length > i; ++i) {
                char[] target = buffer;
                int index = i;
                char c = buffer[i];
                byte key;
                switch (i % 5) {
                    case 0:
                        key = 54;
                        break;
                    case 1:
                        key = 60;
                        break;
                    case 2:
                        key = 48;
                        break;
                    case 3:
                        key = 28;
                        break;
                    default:
                        key = 116;
                }

                target[index] = (char) (c ^ key);
            }

            return (new String(result)).intern();
        }
    }
}
