/*
 * Base class for server-side management request handlers. It keeps an event context and a logger,
 * resolves domains by firing directory requests through that context, and sends OK or error
 * replies to a session. Error details pass through describeThrowable and truncateMessage, so long
 * descriptions are cut before sending. registerAssemblers stores each message assembler in the
 * session so it can be found by its numeric type or by its message class.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainAccountLister;
import com.elrorio.inet.mft.common.FailoverServerDirectory;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.logging.Logger;

public abstract class ManagerRequestHandler {

    /**
     * A description of this length or longer is cut to this many characters and then given a
     * suffix.
     */
    private static final int MAX_MESSAGE_LENGTH = 128;

    protected final EventContext eventContext;
    protected final Logger logger;
    /**
     * Static, so it applies to every handler: when true, registerAssemblers registers only the
     * first assembler.
     */
    public static boolean breakOnFirst;
    /**
     * Filled once at class initialisation by decodeChars then decodeString. Index 0 is the
     * truncation suffix, index 1 is the logger name and index 2 is the sendEmptyError message.
     */
    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    protected ManagerRequestHandler(EventContext eventContext) {
        // Rejects a null context before any field is set.
        Assert.notNull(eventContext);

        this.eventContext = eventContext;
        logger = Logger.getLogger(strings[1]);
    }

    protected Domain[] loadDescriptors() {
        // Fires a directory request in this context and returns the domains it reports.
        return new FailoverServerDirectory(eventContext).fire().getDomains();
    }

    protected Domain findDescriptor(String domain) throws ServiceException {
        // A missing domain becomes a ServiceException that carries the requested name, so callers
        // never receive null.
        Domain descriptor = new DomainAccountLister(eventContext, domain).fire().getDomain();
        if (descriptor == null) throw new ServiceException(domain);
        return descriptor;
    }

    protected void sendOk(SessionContext session, long messageId) {
        new OkMsg(session, messageId).send();
    }

    protected void sendOk(ManagerMsg request) {
        new OkMsg(request.getSession(), request.getId()).send();
    }

    protected void sendError(SessionContext session, long id, String message, String description) {
        // A null description is sent as an empty string, and any other description is truncated.
        new ErrorMsg(session, id, message,
                (description != null ? truncateMessage(description) : "")).send();
    }

    protected void sendError(SessionContext session, long id, String message, Throwable throwable) {
        new ErrorMsg(session, id, message, describeThrowable(throwable)).send();
    }

    protected void sendError(ManagerMsg request, String message, String details) {
        new ErrorMsg(request.getSession(), request.getId(), message,
                (details != null ? truncateMessage(details) : "")).send();
    }

    protected void sendError(ManagerMsg request, String message, Throwable throwable) {
        new ErrorMsg(request.getSession(), request.getId(), message, describeThrowable(throwable)).send();
    }

    protected void sendEmptyError(SessionContext session, long id) {
        sendError(session, id, strings[2], "");
    }

    protected String describeThrowable(Throwable t) {
        // Uses the throwable's message, or toString() when the message is null, then truncates the
        // result.
        if (t == null) return "";

        String description = t.getMessage() != null ? t.getMessage() : t.toString();
        return truncateMessage(description);
    }

    private String truncateMessage(String message) {
        // Worked examples: a 127-character message is returned unchanged, while a 128-character or
        // 200-character message keeps its first 128 characters plus strings[0].
        return message.length() < MAX_MESSAGE_LENGTH ? message :
                new StringBuffer().append(message.substring(0, MAX_MESSAGE_LENGTH)).append(strings[0]).toString();
    }

    protected void registerAssemblers(SessionContext session, ManagerMsgAssembler[] msgAssemblers) {
        // Read once, so a change to breakOnFirst during the loop has no effect on it. An empty
        // array registers nothing.
        boolean stop = breakOnFirst;
        for (int i = 0; i < msgAssemblers.length; i++) {
            ManagerMsgAssembler ma = msgAssemblers[i];
            int msgType = ma.getMessageType();
            // Registered under both an Integer key and a Class key, so lookups by message type or
            // by message class find the same assembler.
            session.setOption(new Integer(msgType), ma);
            session.setOption(ma.getMessageClass(), ma);
            if (stop) break;
        }
    }

    private static char[] decodeChars(String input) {
        // A one-character input is first XORed with 54. Longer or empty input passes through
        // unchanged. The array returned is the one that decodeString then overwrites.
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 54);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] out = chars;
        // Each character is XORed with one of five keys chosen by its position mod 5, so position
        // 7 uses the case-2 key. The input array is modified in place, and the interned result
        // makes equal strings share a single instance.
        for (int i = 0; length > i; i++) {
            char c = out[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 54;
                    break;
            }
            out[i] = (char) (c ^ key);
        }
        return new String(out).intern();
    }
}
