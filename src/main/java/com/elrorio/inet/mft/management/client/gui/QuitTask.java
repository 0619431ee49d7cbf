/*
 * Long-running task that ends the current session. execute obtains the session by dispatching a
 * SessionEvent through the context, sends an outgoing QuitMsg on it and then closes it. A
 * HandleException from any of these steps is silently dropped, and the steps after the failing one
 * do not run. The task title is looked up from a resource key when the task is constructed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.client.SessionEvent;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.LongTask;
import com.elrorio.util.resources.StringResource;

public final class QuitTask extends LongTask {
    private final EventContext context;
    private static final String taskName = decodeString(toXorChars(""));

    public QuitTask(EventContext eventContext) {
        // The title is resolved once, at construction, from the resource key in taskName.
        super(new StringResource(eventContext, taskName).toString(), true);
        this.context = eventContext;
    }

    /**
     * Starts the task through LongTask's start.
     */
    public void startTask() {
        start();
    }

    protected void execute() {
        try {
            SessionContext session = new SessionEvent(this.context).dispatch().getSession();
            QuitMsg.createOutgoing(session).send();
            // Closed only after the quit message has been sent.
            session.close();
        } catch (HandleException e) {
        }
    }

    /**
     * XORs each character in place with one of five key characters chosen by its index modulo 5,
     * then interns the result.
     */
    private static String decodeString(char[] input) {
        char[] chars = input;
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = '7';
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 't';
                    break;
                case 3:
                    key = 'V';
                    break;
                default:
                    key = '6';
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * A one-character literal is first XORed with the position-4 key.
     */
    private static char[] toXorChars(String in) {
        char[] inChars = in.toCharArray();
        if (inChars.length == 1) {
            inChars[0] = (char) (inChars[0] ^ '6');
        }
        return inChars;
    }
}
