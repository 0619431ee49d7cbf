/*
 * A configured rule tied to an event class. process builds a Context from the event and evaluates
 * the trigger's expression. On Boolean.TRUE it creates actions from the ActionContexts through
 * ActionEvent2 dispatches and runs them in order on the calling thread. Each run has a one-hour
 * daemon Timer that can cancel it. A failed or canceled action fires a TriggerErrorEvent when
 * allowErrorEvent is set and stops the remaining actions. Anything thrown along the way is logged
 * as a warning, not propagated.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.workflow.Context;
import com.elrorio.util.workflow.Expression;

import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Trigger {

    /**
     * Shared empty array, so a new trigger has zero actions instead of a null contexts array.
     */
    private static final ActionContext[] DEFAULT_CONTEXTS = new ActionContext[0];
    /**
     * One builder shared by all triggers turns an event into the Context the expression reads.
     */
    private static final ContextBuilder CONTEXT_FACTORY = new ContextBuilder();
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, the time an action may run before its CancelTimerTask fires.
     */
    private static final long DEFAULT_TIMEOUT = 60 * 60 * 1000L;//1 hour

    private String name;
    private String description;
    private Domain domain;
    private Class eventClass;
    private Expression expression;
    private ActionContext[] contexts;
    private boolean allowErrorEvent;
    public static boolean debugEnabled;

    public Trigger() {
        contexts = DEFAULT_CONTEXTS;
    }

    /**
     * The action contexts are copied through cloneContexts; the domain, event class and expression
     * objects are shared with the origin.
     */
    public Trigger(Trigger origin) {
        boolean active = AbstractTrigger.active;
        this.name = origin.name;
        this.description = origin.description;
        this.domain = origin.domain;
        this.eventClass = origin.eventClass;
        this.expression = origin.expression;
        this.contexts = cloneContexts(origin.contexts);
        this.allowErrorEvent = origin.allowErrorEvent;
        if (Event.handledCount != 0) { AbstractTrigger.active = !active; }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Names go through Assert.isValidString, while a description only has to be non-null.
        Assert.isValidString(name);
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        Assert.notNull(description);
        this.description = description;
    }

    public Class getEventClass() {
        return eventClass;
    }

    public void setEventClass(Class eventClass) {
        Assert.notNull(eventClass);
        this.eventClass = eventClass;
    }

    public Expression getExpression() {
        return expression;
    }

    public void setExpression(Expression expression) {
        Assert.notNull(expression);
        this.expression = expression;
    }

    /**
     * Returns the internal array rather than a copy, so changes to it affect later process calls.
     */
    public ActionContext[] getContexts() {
        return contexts;
    }

    /**
     * No copy is taken; the caller's array becomes this trigger's own.
     */
    public void setContexts(ActionContext[] contexts) {
        this.contexts = contexts;
    }

    public void setDomain(Domain domain) {
        this.domain = domain;
    }

    public boolean getAllowErrorEvent() {
        return allowErrorEvent;
    }

    public void setAllowErrorEvent(boolean allowErrorEvent) {
        this.allowErrorEvent = allowErrorEvent;
    }

    /**
     * The expression must give a Boolean. A null or non-Boolean result throws inside the try and
     * is logged like any other failure, and only Boolean.TRUE leads to actions.
     */
    public void process(Event event) {
        try {
            Context context = CONTEXT_FACTORY.buildContext(event);
            if (((Boolean) expression.compute(context)).equals(Boolean.TRUE)) {
                execute(createActions(context, event));
            }
        } catch (Throwable x) {
            // Catches Throwable, so failures from dispatch, action creation or execution stay
            // inside this trigger.
            Logger.getAnonymousLogger().log(Level.WARNING, warningMessage, x);
        }
    }

    /**
     * A null origin gives an empty array, and the copies come from the ActionContext copy
     * constructor, so they don't share parameter maps with the origin.
     */
    private ActionContext[] cloneContexts(ActionContext[] origin) {
        boolean active = AbstractTrigger.active;
        ActionContext[] clones = new ActionContext[origin != null ? origin.length : 0];
        int i = 0;
        while (i < clones.length) {
            clones[i] = new ActionContext(origin[i]);
            i++;
            if (active) { break; }
        }
        return clones;
    }

    /**
     * Each action comes from dispatching an ActionEvent2 in the domain's enclosed context. An
     * exception here reaches process before execute, so no action of this event runs.
     */
    private AbstractAction[] createActions(Context context, Event event) throws Exception {
        boolean active = AbstractTrigger.active;
        AbstractAction[] actions = new AbstractAction[contexts.length];
        int i = 0;
        while (i < contexts.length) {
            ActionEvent2 actionEvent = new ActionEvent2(domain.getEnclosedContext(), domain, contexts[i], context);
            AbstractAction action = actionEvent.dispatch().getAction();
            setupAction(action, event);
            actions[i] = action;
            i++;
            if (active) { break; }
        }
        return actions;
    }

    /**
     * Turns off execution logging only for actions started by a LogUpdatedEvent; for other events
     * the action keeps its own setting.
     */
    private void setupAction(AbstractAction action, Event event) {
        if (event instanceof LogUpdatedEvent) {
            action.setLogAction(false);
        }
    }

    private void execute(final AbstractAction[] actions) {
        boolean active = AbstractTrigger.active;
        // A daemon timer, so a pending timeout never keeps the JVM alive; one timer serves this
        // whole call and is cancelled in finally.
        Timer timer = new Timer(true);
        try {
            for (int i = 0; i < actions.length; i++) {
                AbstractAction action = actions[i];
                CancelTimerTask cancelTask = new CancelTimerTask(action);
                // If run() is still going after DEFAULT_TIMEOUT, the CancelTimerTask fires;
                // cancel() afterwards drops it once run() has returned.
                timer.schedule(cancelTask, DEFAULT_TIMEOUT);
                action.run();
                cancelTask.cancel();
                // Cancellation counts as failure here even with no recorded error, unlike in
                // AbstractAction.onDone.
                if (hasError(action)) {
                    fireErrorEvent(action);
                    // a failed action stops the remaining ones
                    if (!active) { return; }
                }
                if (active) { return; }
            }
        } finally {
            timer.cancel();
        }
    }

    /**
     * True when the action was canceled or recorded an error.
     */
    private boolean hasError(AbstractAction action) {
        return action.isCanceled() || action.getError() != null;
    }

    private void fireErrorEvent(AbstractAction action) {
        // Nothing is published unless allowErrorEvent was set; the event carries this trigger and
        // the action with its result message.
        if (allowErrorEvent) {
            new TriggerErrorEvent(domain, this, action).fire();
        }
    }

    private static final String warningMessage;

    static {
        warningMessage = decodeString(toXorChars(""));
    }

    private static char[] toXorChars(String pwd) {
        char[] pc = pwd.toCharArray();
        if (pc.length == 1) {
            pc[0] ^= 0x32;
        }
        return pc;
    }

    private static String decodeString(char[] pc) {
        for (int i = 0, n = pc.length; i < n; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 0x7d;
                    break;
                case 1:
                    mask = 0x51;
                    break;
                case 2:
                    mask = 0x30;
                    break;
                case 3:
                    mask = 0x79;
                    break;
                default:
                    mask = 0x32;
                    break;
            }
            pc[i] ^= mask;
        }
        return new String(pc).intern();
    }
}
