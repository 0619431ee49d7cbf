/*
 * Context action that checks the failover editor's host input and then runs a server state
 * synchronisation task through a TaskPerformer. If verification fails, the user sees a
 * notification with its message and focus moves to the component it names. If the task fails, the
 * failure is fired as an ErrorEvent. The class also holds the static retryEnabled flag that the
 * add and edit row actions read.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.SyncServerStateTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;

public class RunTaskAction extends ContextAction {

    /**
     * Editor that supplies host verification, the manager configuration and the substitution for
     * the task.
     */
    private final FailoverEditor owner;
    /**
     * Shared mutable flag, initially zero; AddRowAction and EditRowAction reopen their dialogs
     * after a duplicate only while it is zero.
     */
    public static int retryEnabled = 0;

    public RunTaskAction(EventContext context, FailoverEditor provider) {
        super(context, strings[3], strings[2]);
        Assert.notNull(provider);

        this.owner = provider;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            // Runs first, so on a VerificationException no task is built or started.
            owner.verifyHost();
            // The task is built only after verification passes and is handed over as a one-element
            // array, together with the localized title.
            new TaskPerformer(getTitle(), true, new AbstractTask[]{createTask()}).start();

        } catch (VerificationException e) {
            Notification notification = new Notification(context, strings[1], e.getMessage());
            notification.show();
            e.setFocusToComponent();

        } catch (TaskPerformer.ExecutionException e) {
            ErrorEvent errorEvent = new ErrorEvent(context, e, true);
            errorEvent.fire();
        }
    }

    private String getTitle() {
        return new StringResource(context, strings[0]).toString();
    }

    /**
     * Builds a fresh task on each action from the editor's configuration and substitution at that
     * moment.
     */
    private SyncServerStateTask createTask() {
        return new SyncServerStateTask(context, owner.getManagerConfiguration(), owner.getSubstitution());
    }

    private static final String strings[];

    static {

        String[] strs;

        strs = new String[4];
        int i = 0;
        strs[i++] = xorDecode(xorChars(""));
        strs[i++] = xorDecode(xorChars(""));
        strs[i++] = xorDecode(xorChars(""));
        strs[i++] = xorDecode(xorChars(""));
        strings = strs;
    }

    /**
     * XORs the only character with 92 when s has length one; other lengths pass through unchanged.
     */
    private static char[] xorChars(String s) {

        char[] cs = s.toCharArray();
        
        if (1 == cs.length) {
            cs[0] ^= 92;
        }
        
        return cs;
    }

    /**
     * XORs each character with 39, 46, 61, 122 or 92 by position modulo 5 and returns the interned
     * string.
     */
    private static String xorDecode(char[] chars) {

        int limit = chars.length;
        for (int i = 0; limit > i; i++) {

            char ch = chars[i];

            switch (i % 5) {
                case 0:
                    ch ^= 39;
                    break;
                case 1:
                    ch ^= 46;
                    break;
                case 2:
                    ch ^= 61;
                    break;
                case 3:
                    ch ^= 122;
                    break;
                default:
                    ch ^= 92;
                    break;
            }

            chars[i] = ch;
        }

        return new String(chars).intern();
    }
}
