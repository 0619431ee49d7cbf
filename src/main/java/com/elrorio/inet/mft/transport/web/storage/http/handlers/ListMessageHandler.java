/*
 * Registers one handler for two message classes and answers list messages by rendering the file
 * list view. The ContextEvent2 handler loads the classes named by strings[0] and strings[2],
 * stores each on the session under an option key and binds it to this instance. The ListMsg
 * handler then renders the view selected by strings[4] straight to the servlet response and marks
 * the event handled.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.transport.web.storage.http.messages.ListMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.ListMsg$Handler;

public class ListMessageHandler extends AbstractMessageHandler implements ListMsg$Handler {

    /**
     * Both classes are loaded once and cached in static fields, so later registrations reuse them.
     * Each setOption is paired with a bind of the same class, and the second class is bound to
     * this same instance.
     */
    public void handle(ContextEvent2 event) {
        SessionContext session = event.getClient();

        session.setOption(
                strings[3],
                listMsgClass == null ? (listMsgClass = classForName(strings[0])) : listMsgClass
        );
        session.bind(
                listMsgClass == null ?
                        (listMsgClass = classForName(strings[0])) :
                        listMsgClass,
                this);

        session.setOption(
                strings[1],
                refreshMsgClass == null ? (refreshMsgClass = classForName(strings[2])) : refreshMsgClass
        );
        session.bind(
                refreshMsgClass == null ?
                        (refreshMsgClass = classForName(strings[2])) :
                        refreshMsgClass,
                this);
    }

    /**
     * Changes nothing on the session or file system; it only renders the view and marks the event
     * handled.
     */
    public void handle(ListMsg event) {
        createListView(strings[4], event).render(event.getRequest(), event.getResponse());
        event.setHandled();
    }

    static Class refreshMsgClass;
    static Class listMsgClass;

    /**
     * Class names, option keys and view name, built once at class initialization.
     */
    private static final String strings[] = {
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
    };
    static Class class$0(String arg0) {
        try {
            return Class.forName(arg0);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * A one-char literal is XORed with 4 before decodeString runs; longer ones pass through
     * unchanged.
     */
    private static char[] xorChars(String arg0) {
        char[] chars = arg0.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 4);
        }
        return chars;
    }

    private static String decodeString(char[] arg0) {
        for (int ix = 0, len = arg0.length; ix < len; ++ix) {
            int val;
            switch (ix % 5) {
                case 0: {
                    val = 127 ^ arg0[ix];
                    break;
                }
                case 1: {
                    val = '[' ^ arg0[ix];
                    break;
                }
                case 2: {
                    val = '=' ^ arg0[ix];
                    break;
                }
                case 3: {
                    val = '%' ^ arg0[ix];
                    break;
                }
                default: {
                    val = 4 ^ arg0[ix];
                    break;
                }
            }
            arg0[ix] = (char) val;
        }
        return (new String(arg0)).intern();
    }

    static Class classForName(String name) {
        Class cls = null;
        try {
            cls = class$0(name);
        } catch (Throwable t) {
            throw rethrow(t);
        }
        return cls;
    }

    /**
     * Lets classForName rethrow any throwable unchanged without declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable cause) throws T {
        throw (T) cause;
    }
}
