package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Fired when an action of a given class has been executed for a domain.
 *
 * @see ActionExecutedListener
 */

public final class ActionExecutedEvent extends AbstractDomainEvent {

    // fields ------------------------------------------------------------------

    private final Class actionClass;

    private final String message;

    private final boolean success;

    /**
     * Constructs a new ActionExecutedEvent with the given values.
     */
    public ActionExecutedEvent(Domain domain,
                               Class actionClass,
                               String message,
                               boolean success) {
        super(domain);
        Assert.notNull(actionClass);
        this.actionClass = actionClass;
        Assert.notNull(message);
        this.message = message;
        this.success = success;
    }

    /**
     * Returns the class of the action which was executed.
     */
    public Class getActionClass() {
        return actionClass;
    }

    /**
     * The message for this event.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Indicates whether the action was executed successfully.
     */
    public boolean isSuccess() {
        return success;
    }

    // AbstractDomainEvent implementation --------------------------------------

    /**
     * {@inheritDoc}
     */
    protected void accept(EventHandler handler) {
        ((ActionExecutedListener) handler).handle(this);
    }
}
