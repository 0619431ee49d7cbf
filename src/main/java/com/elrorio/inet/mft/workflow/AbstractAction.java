/*
 * Workflow actions run as tasks, each with a domain, a result message, the last error and a flag
 * that decides whether completion is reported. The task lifecycle hooks drive the state. onStart
 * clears the error and onError records it. After the superclass hook, onDone turns a recorded
 * error into a result message and, while logAction is on, fires an ActionExecutedEvent with the
 * domain, the concrete class, the message and the success flag. Subclasses supply a description
 * and their property descriptors.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.ActionExecutedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.task.AbstractTask;

public abstract class AbstractAction extends AbstractTask {

    /**
     * Shared descriptor for a boolean property whose BooleanField default is true, the same
     * default the constructor gives logAction.
     */
    protected static final PropertyDescriptor LOG_ACTION_DESCRIPTOR = new PropertyDescriptor(decodeString(toXorChars("")), false, new BooleanField(true));

    protected Domain domain;
    /**
     * Starts empty and stays empty on success unless a subclass sets it; onDone replaces it only
     * when an error was recorded.
     */
    protected String resultMessage;
    /**
     * Set by onError and cleared by onStart, so after a run a non-null value means that run
     * failed.
     */
    protected Throwable error;
    protected boolean logAction;
    public static boolean traceEnabled;

    /**
     * Logging is on by default, so each completion is reported unless setLogAction(false) is
     * called first.
     */
    protected AbstractAction() {
        this.resultMessage = "";
        this.logAction = true;
    }

    /**
     * Assert.notNull rejects null; this is the domain onDone puts into the ActionExecutedEvent.
     */
    public void setDomain(Domain domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public Throwable getError() {
        return error;
    }

    public boolean getLogAction() {
        return logAction;
    }

    public void setLogAction(boolean logAction) {
        this.logAction = logAction;
    }

    /**
     * Reads the canceled flag inherited from AbstractTask.
     */
    public boolean isCanceled() {
        return canceled.isTrue();
    }

    public abstract String getDescription();

    public abstract PropertyDescriptor[] getPropertyDescriptors();

    /**
     * Clears any error left by an earlier run so success is judged only on the current one.
     */
    protected void onStart() {
        this.error = null;
    }

    protected void onError(Throwable error) {
        this.error = error;
    }

    /**
     * Success means only that no error was recorded, so a canceled run with no error still counts
     * as succeeded and keeps its current message. Trigger turns logAction off for actions started
     * by a LogUpdatedEvent.
     */
    protected void onDone() {
        super.onDone();
        boolean succeeded = (error == null);
        if (!succeeded) {
            resultMessage = createResultMessage();
        }
        if (logAction) {
            new ActionExecutedEvent(domain, getClass(), resultMessage, succeeded).fire();
        }
    }

    /**
     * Called only when error is non-null. Prefers the fixed canceled text when the task was
     * canceled, then the error's message, and falls back to error.toString() when getMessage() is
     * null.
     */
    private String createResultMessage() {
        return isCanceled() ? canceledMessage : (error.getMessage() != null ? error.getMessage() : error.toString());
    }

    private static final String canceledMessage;

    static {
        canceledMessage = decodeString(toXorChars(""));
    }

    /**
     * Only an input of length one has its char flipped with 0x6e; longer input passes through
     * unchanged.
     */
    private static char[] toXorChars(String pwd) {
        char[] pc = pwd.toCharArray();
        if (pc.length == 1) {
            pc[0] ^= 0x6e;
        }
        return pc;
    }

    /**
     * XORs each char with a mask picked by index modulo 5, so indices 0 and 5 both use 0x64 and
     * index 6 uses 0x4b again, then interns the result.
     */
    private static String decodeString(char[] pc) {
        for (int i = 0, n = pc.length; i < n; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 0x64;
                    break;
                case 1:
                    mask = 0x4b;
                    break;
                case 2:
                    mask = 0xe;
                    break;
                case 3:
                    mask = 0x3c;
                    break;
                default:
                    mask = 0x6e;
                    break;
            }
            pc[i] ^= mask;
        }
        return new String(pc).intern();
    }

}
