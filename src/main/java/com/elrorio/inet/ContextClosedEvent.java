package com.elrorio.inet;

/**
 * Tells the handlers bound for it that a session context has closed, after the
 * {@link BindEvent} of its connection; they take it as they take that one.
 */
public class ContextClosedEvent extends BindEvent {

    public ContextClosedEvent(SessionContext context) {
        super(context);
    }
}
