/*
 * Responds to a switch-UI request with a redirect that carries the signed-in user's domain and
 * username plus two fixed parameters. The ContextEvent2 handler registers this object as the
 * others do, storing the SwitchUiMsg class as a session option and binding it to this handler.
 * handle(SwitchUiMsg) reads the AuthToken from the request, builds a RedirectView to a fixed
 * target, adds four named values, renders the view and marks the message handled.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.SwitchUiMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.SwitchUiMsg$Handler;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.ContextEvent2;
import com.elrorio.util.event.Event;

public class SwitchUiMessageHandler extends AbstractMessageHandler implements SwitchUiMsg$Handler {

    /**
     * Index 3 is the redirect target, indexes 5, 6, 7 and 2 are parameter names, index 4 is a
     * fixed value, and index 1 is the message class name.
     */
    private final static String[] decodedStrings = {
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars(""))};

    @Override
    public void handle(ContextEvent2 event) {
        SessionContext session = event.getClient();
        session.setOption(decodedStrings[0], cachedSwitchUiMsgClass == null ?
                (cachedSwitchUiMsgClass = classForName(decodedStrings[1])) : cachedSwitchUiMsgClass);
        session.bind(cachedSwitchUiMsgClass == null ?
                (cachedSwitchUiMsgClass = classForName(decodedStrings[1])) :
                cachedSwitchUiMsgClass, this);
    }

    @Override
    public void handle(SwitchUiMsg msg) {
        int sentinelValue = AbstractMessageHandler.sentinel;
        // No null check follows, so the request must carry a token; otherwise token.getDomain()
        // throws NullPointerException.
        AuthToken token = getAuthToken(msg.getRequest());
        View nextView = new RedirectView(decodedStrings[3]);
        nextView.addObject(decodedStrings[5], token.getDomain());
        nextView.addObject(decodedStrings[6], token.getUsername());
        // decodedStrings[0] serves twice: it is the session option key during registration and a
        // parameter value here.
        nextView.addObject(decodedStrings[7], decodedStrings[0]);
        nextView.addObject(decodedStrings[2], decodedStrings[4]);
        nextView.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
        if (Event.handledCount != 0) {
            sentinelValue++;
            AbstractMessageHandler.sentinel = sentinelValue;
        }
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError and throws it without a checked
     * declaration.
     */
    static Class classForName(String s) {
        try {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The generic cast is erased, so the original throwable is thrown unchanged.
        throw (T) thrown;
    }

    // Applies the single-character XOR step of the string obfuscation
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // For a one-character input the net XOR is 0x38 ^ 118 = 78.
            chars[0] ^= 0x38;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Position modulo 5 selects the key, for example index 9 falls to the default of 56.
            switch (i % 5) {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Filled lazily by handle(ContextEvent2) and shared by all instances.
     */
    static Class cachedSwitchUiMsgClass;

}
