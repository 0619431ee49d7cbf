/*
 * A domain event reporting that an action run by a Trigger failed, giving the trigger's name, the
 * action's class name and its result message. fire walks the registered handlers through
 * iterateHandlers, and accept casts each one to TriggerErrorHandler and calls onTriggerError.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class TriggerErrorEvent extends AbstractDomainEvent {

    private final Trigger trigger;
    private final AbstractAction action;

    /**
     * Both trigger and action are required. The getters read them when called, so the message
     * reflects the action's state at that time.
     */
    public TriggerErrorEvent(Domain domain, Trigger trigger, AbstractAction action) {
        super(domain);
        Assert.notNull(trigger);
        this.trigger = trigger;
        Assert.notNull(action);
        this.action = action;
    }

    public String getTriggerName() {
        return trigger.getName();
    }

    public String getActionClass() {
        return action.getClass().getName();
    }

    public String getActionMessage() {
        return action.getResultMessage();
    }

    public void fire() {
        // Handlers are reached through the inherited iterateHandlers, which hands each one to
        // accept.
        iterateHandlers();
    }

    protected void accept(EventHandler eventHandler) {
        ((TriggerErrorHandler)eventHandler).onTriggerError(this);
    }

}
