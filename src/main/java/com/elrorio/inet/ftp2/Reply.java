/*
 * Holds a reply code and its text for a session, and classifies the code by its digits. The
 * hundreds digit gives the reply kind, from 1 for preliminary to 5 for permanent error. The tens
 * digit gives the subject area. send() dispatches the reply in a ResultEvent4, and accept()
 * delivers it to handlers, which must implement ReplyListener.
 */
package com.elrorio.inet.ftp2;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.HandlerEvent;
import com.elrorio.inet.ResultEvent4;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class Reply extends HandlerEvent {
    public static final int PRELIMINARY_REPLY = 100;

    /**
     * Upper bound of the constructor's range check; the lower bound is the literal 100.
     */
    public static final int MAX_CODE = 999;

    public static final int RESTART_MARKER = 110;

    public static final int SERVICE_READY_SOON = 120;

    public static final int DATA_CONNECTION_OPEN = 125;

    public static final int FILE_STATUS_OK = 150;

    public static final int FILE_STATUS_OK_ALT = 151;

    public static final int COMMAND_OK = 200;

    public static final int COMMAND_NOT_IMPLEMENTED = 202;

    public static final int SYSTEM_STATUS = 211;

    public static final int DIRECTORY_STATUS = 212;

    public static final int FILE_STATUS = 213;

    public static final int HELP_REPLY = 214;

    public static final int SYSTEM_TYPE = 215;

    public static final int SERVICE_READY = 220;

    public static final int SERVICE_CLOSING = 221;

    public static final int DATA_CONNECTION_OPEN_ALT = 225;

    public static final int DATA_CONNECTION_CLOSING = 226;

    public static final int PASSIVE_MODE = 227;

    public static final int LONG_PASSIVE_MODE = 228;

    public static final int EXTENDED_PASSIVE_MODE = 229;

    public static final int USER_LOGGED_IN = 230;

    public static final int SECURITY_DATA_OK = 234;

    public static final int FILE_ACTION_OK = 250;

    public static final int PATHNAME_CREATED = 257;

    public static final int NEED_PASSWORD = 331;

    public static final int NEED_ACCOUNT = 332;

    public static final int NEED_SECURITY_DATA = 334;

    public static final int ACTION_PENDING = 350;

    public static final int SERVICE_UNAVAILABLE = 421;

    public static final int DATA_CONNECTION_FAILED = 425;

    public static final int DATA_CONNECTION_CLOSED_ABORTED = 426;

    public static final int FILE_UNAVAILABLE_BUSY = 431;

    public static final int SECURITY_UNAVAILABLE = 434;

    public static final int FILE_UNAVAILABLE = 450;

    public static final int LOCAL_ERROR = 451;

    public static final int INSUFFICIENT_STORAGE = 452;

    public static final int SYNTAX_ERROR = 500;

    public static final int PARAMETER_SYNTAX_ERROR = 501;

    public static final int COMMAND_NOT_RECOGNISED = 502;

    public static final int BAD_SEQUENCE = 503;

    public static final int PARAMETER_NOT_IMPLEMENTED = 504;

    public static final int DATA_PROTOCOL_UNSUPPORTED = 521;

    public static final int NOT_LOGGED_IN_SECURITY = 522;

    public static final int NOT_LOGGED_IN = 530;

    public static final int NEED_ACCOUNT_FOR_STORE = 532;

    public static final int SECURITY_NOT_SUPPORTED = 534;

    public static final int PROTECTION_LEVEL_DENIED = 536;

    public static final int FILE_NOT_FOUND = 550;

    public static final int PAGE_TYPE_UNKNOWN = 551;

    public static final int EXCEEDED_STORAGE = 552;

    public static final int FILE_NAME_NOT_ALLOWED = 553;

    private final int code;

    private final String text;

    /**
     * The code must lie in 100..999 and the text must be non-null, as checked through Assert.
     * Empty text is allowed; MessageChannel passes "" for a line that holds only a code.
     */
    public Reply(SessionContext connection, int code, String text) {
        super(connection);

        Assert.inRangeInclusive(code, 100L, MAX_CODE, RANGE_MESSAGE);
        this.code = code;

        Assert.notNull(text);
        this.text = text;
    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    /**
     * Hundreds digit: 150 / 100 = 1.
     */
    public boolean isPreliminary() {
        return code / 100 == 1;
    }

    public boolean isCompletion() {
        return code / 100 == 2;
    }

    public boolean isIntermediate() {
        return code / 100 == 3;
    }

    public boolean isTransientError() {
        return code / 100 == 4;
    }

    public boolean isPermanentError() {
        return code / 100 == 5;
    }

    /**
     * Tens digit: (550 % 100) / 10 = 5, which isFileSystem matches, and 425 gives 2, which
     * isConnection matches. No method here tests for a tens digit of 4.
     */
    public boolean isSyntax() {
        return (code  % 100) / 10 == 0;
    }

    public boolean isInformation() {
        return (code  % 100) / 10 == 1;
    }

    public boolean isConnection() {
        return (code  % 100) / 10 == 2;
    }

    public boolean isSecurity() {
        return (code  % 100) / 10 == 3;
    }

    public boolean isFileSystem() {
        return (code  % 100) / 10 == 5;
    }

    /**
     * The code as decimal text, for example "226".
     */
    public String getName() {
        return Integer.toString(code);
    }

    public String getParametersString() {
        return text;
    }

    /**
     * A HandleException from dispatch is caught and discarded, so send() does not report it.
     */
    public void send() {
        try {
            new ResultEvent4(getConnection(), this).dispatch();
        } catch (HandleException shouldNeverHappen) {
        }
    }

    /**
     * The cast throws ClassCastException for a handler that is not a ReplyListener.
     */
    protected void accept(EventHandler handler) {
        ((ReplyListener) handler).handleReply(this);
    }

    /**
     * Changes the input only when it has exactly one char.
     */
    private static char[] toKeyedChars(String data) {
        char[] chars = data.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 98;
        }

        return chars;
    }

    /**
     * XORs each char with one of five keys chosen by its position modulo 5, then interns the
     * result.
     */
    private static String fromKeyedChars(char[] chars) {
        int i = 0, n = chars.length;
        for (; i < n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 87);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 111);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 112);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 93);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 98);
                    break;
            }
        }

        return new String(chars).intern();
    }

    /**
     * Message passed to the constructor's range check.
     */
    private static final String RANGE_MESSAGE = fromKeyedChars(toKeyedChars(""));

}
