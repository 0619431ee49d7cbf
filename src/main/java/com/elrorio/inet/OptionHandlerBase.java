/*
 * Tracks three per-session options, a user value, a path value and a mode value, and lets a client
 * change them only to a combination that has a registered TransferMode. The handlers map is filled
 * by initHandlers in the constructor and is keyed by the three values joined in user, path, mode
 * order. Each setter callback checks the proposed triple against the map, and a TransferModeEvent
 * looks up the current triple to supply its handler. Session start and a NoParameterCommand both
 * reset the options to empty strings.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.CommandCodec;
import com.elrorio.inet.ftp2.TransferMode;
import com.elrorio.util.event.EventContext;

import java.util.HashMap;
import java.util.Map;

public class OptionHandlerBase extends CommandSupport
    implements SessionEventHandler, BlockHandler, StatusEventHandler8, ReplyEventHandler, StatusHandler, ResponseHandler2 {

    /**
     * Maps a user+path+mode key to a TransferMode. Only initHandlers writes to it, and the shown
     * code only reads it afterwards.
     */
    protected final Map handlers;

    /**
     * These names are used to store the three values on the SessionContext and to read them from
     * an EventContext.
     */
    protected static final String userOption;
    protected static final String pathOption;
    protected static final String modeOption;    
    
    /**
     * One array shared by every instance; registerHandlers adds it as listeners to each new
     * session.
     */
    protected static final CommandCodec defaultHandlers[];
    
    /**
     * Each class is loaded on the first bindClasses call and cached in its field for later
     * sessions.
     */
    static Class sessionEventHandlerClass;
    static Class blockHandlerClass;
    static Class optionEventHandlerClass;
    static Class replyEventHandlerClass;
    static Class statusHandlerClass;

    /**
     * Indices 0 to 4 name the handler types bound in bindClasses, and indices 5 to 12 are the map
     * keys used in initHandlers.
     */
    private static final String[] strings;

    static {
        userOption = fromXorChars(toXorChars(""));
        pathOption = fromXorChars(toXorChars(""));
        modeOption=fromXorChars(toXorChars(""));
        strings = new String[] {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))
        };
        
        defaultHandlers = new CommandCodec[] { 
            new StringMessageCodec5(), 
            new PlainCodec(), 
            new KeyValueCodec()
        };
    }

    public OptionHandlerBase() {

        handlers = new HashMap();
        // Must run after handlers is assigned, because initHandlers writes into it.
        initHandlers();
    }

    public void handle(ContextEvent2 beginEvent) {

        SessionContext cmd = beginEvent.getClient();
        // Options are reset before registration, so every later read of the three options finds a
        // value set by this class.
        clearOptions(cmd);
        registerHandlers(cmd);
        bindClasses(cmd);
    }

    public void handle(TransferModeEvent se) {

        EventContext context = se.getContext();
        String user = (String) context.getOption(userOption);
        String path = (String) context.getOption(pathOption);
        String mode = (String) context.getOption(modeOption);
        // A null option is appended as the text "null", so it is included in the lookup key.
        String key = new StringBuffer().append(user).append(path).append(mode).toString();
        TransferMode handler = (TransferMode) handlers.get(key);
        // When there is no match, the event's result is left as it was.
        if (handler != null)
            se.setResult(handler);
    }

    public void visit(ArgumentEvent2 ne) {

        SessionContext client = ne.getClient();
        try {
            // When getAccount fails with InetException2, the reply is 530 and no option changes.
            checkContext(client);

            // Dispatched before validation, so it also runs when the new value is then rejected
            // with 504.
            runCleanup(client);

            String newUserName = ne.getValue();
            String path = (String) client.getOption(pathOption);
            String mode = (String) client.getOption(modeOption);
            // Only the user value is replaced. For example, with path P and mode M stored, user U
            // is accepted only if the key U+P+M is in handlers.
            if (isValidCombination(newUserName, path, mode)) {
                client.setOption(userOption, newUserName);
                sendLocalizedMessage(client, 200);
            } else
                sendLocalizedMessage(client, 504);
        } catch (InetException2 ie) {
            sendLocalizedMessage(client, 530);
        } finally {
            // Runs after the 200, 504 and 530 replies alike, so the event is marked handled on
            // each of those paths.
            ne.setHandled();
        }
    }

    public void onEvent(UpperCaseValueEvent ue) {

        SessionContext client = ue.getClient();
        try {
            checkContext(client);

            runCleanup(client);

            String user = (String) client.getOption(userOption);
            String path = ue.getValue();
            String mode = (String) client.getOption(modeOption);
            // Same rule as for the user value, with the event's path put in place of the stored
            // one.
            if (isValidCombination(user, path, mode)) {
                client.setOption(pathOption, path);
                sendLocalizedMessage(client, 200);
            } else
                sendLocalizedMessage(client, 504);
        } catch (InetException2 ie) {
            sendLocalizedMessage(client, 530);
        } finally {
            ue.setHandled();
        }
    }

    public void onStatus(UpperValueEvent ce) {

        SessionContext client = ce.getClient();
        try {
            checkContext(client);

            runCleanup(client);

            String user = (String) client.getOption(userOption);
            String path = (String) client.getOption(pathOption);
            String mode = ce.getUpperValue();
            // Same rule again, with the event's upper-case mode put in place of the stored one.
            if (isValidCombination(user, path, mode)) {
                client.setOption(modeOption, mode);
                sendLocalizedMessage(client, 200);
            } else
                sendLocalizedMessage(client, 504);
        } catch (InetException2 ie) {
            sendLocalizedMessage(client, 530);
        } finally {
            ce.setHandled();
        }
    }

    public void handleResponse(NoParameterCommand ee) {

        SessionContext client = ee.getClient();
        // Resets all three values, so a later TransferModeEvent builds its key from three empty
        // strings.
        clearOptions(client);
    }

    protected void initHandlers() {

        // Eight entries: four transfer kinds, each registered once with its no-argument
        // constructor and once with the true flag, under keys from strings 5 to 12.
        handlers.put(strings[12], new CompressedTransfer());
        handlers.put(strings[9], new CompressedTransfer(true));
        handlers.put(strings[8], new CompressingTransfer());
        handlers.put(strings[11], new CompressingTransfer(true));
        handlers.put(strings[6], new TextTransferCodec());
        handlers.put(strings[7], new TextTransferCodec(true));
        handlers.put(strings[10], new DeflateTransformer());
        handlers.put(strings[5], new DeflateTransformer(true));
    }

    protected void registerHandlers(SessionContext client) {

        addListeners(client, defaultHandlers);
    }

    protected void bindClasses(SessionContext client) {

        // Binds this one instance on the session for five handler types, each class loaded lazily
        // as described for the static fields.
        client.bind(sessionEventHandlerClass == null ? (sessionEventHandlerClass = loadClass(strings[1])) : sessionEventHandlerClass, this);

        client.bind(blockHandlerClass == null ? (blockHandlerClass = loadClass(strings[0])) : blockHandlerClass, this);

        client.bind(optionEventHandlerClass == null ? (optionEventHandlerClass = loadClass(strings[3])) : optionEventHandlerClass, this);

        client.bind(replyEventHandlerClass == null ? (replyEventHandlerClass = loadClass(strings[4])) : replyEventHandlerClass, this);

        client.bind(statusHandlerClass == null ? (statusHandlerClass = loadClass(strings[2])) : statusHandlerClass, this);
    }

    protected void clearOptions(SessionContext client) {

        // Empty strings, not null, so the key concatenation never takes in the text "null" for
        // these options.
        client.setOption(userOption, "");
        client.setOption(pathOption, "");
        client.setOption(modeOption,"");
    }

    protected void checkContext(SessionContext client) throws InetException2 {

        // Only the exception matters here; the returned account is discarded.
        getAccount(client);
    }

    protected boolean isValidCombination(String user, String path, String mode) {

        String key = new StringBuffer().append(user).append(path).append(mode).toString();
        // A key that is present but maps to null would also count as invalid, though initHandlers
        // stores no null values.
        return handlers.get(key) != null;
    }

    protected void runCleanup(SessionContext client) {

        new DispatchEvent(client).dispatch();
    }

    static Class loadClass(String className) {

        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ce) {
            // Wraps ClassNotFoundException as NoClassDefFoundError with the cause attached, so the
            // failure escapes as an Error that callers need not declare.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ce);
        }
    }

    // Applies the extra XOR used for single-character constants.
    private static char[] toXorChars(String str) {

        char chars[] = str.toCharArray();
        if (chars.length == 1) {
            // A one-character input gets this key and then the index-0 key 126 in fromXorChars.
            chars[0] = (char) (chars[0] ^ 93);
        } // ]
        return chars;
    }

    // XORs each character with a five-value repeating key.
    private static String fromXorChars(char[] chars) {

        // Indices 4, 9, 14 and so on fall to the default branch and use 93.
        for (int i = 0, size = chars.length; i < size; i++) {
            switch (i % 5) {
                default:
                    chars[i] = (char) (chars[i] ^ 93); // ]
                    break;
                case 0:
                    chars[i] = (char) (chars[i] ^ 126); // ~
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 32); // ' '
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 103); // g
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 76); // L
                    break;
            }

        }

        return new String(chars).intern();
    }
}
