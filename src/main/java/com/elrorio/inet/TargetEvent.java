package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Target event.
 */
public class TargetEvent extends BaseEvent {
    
    /** The target handler event. */
    private final HandlerEvent target;
    
    /**
     * Creates a target event.
     *
     * @param context session context.
     * @param target target handler event.
     */
    public TargetEvent(SessionContext context, HandlerEvent target) {
        super(context);
        Assert.notNull(target);
        this.target = target;
    }
    
    /**
     * @return the target handler event.
     */
    public HandlerEvent getTarget() {
        return target;
    }

    protected void accept(EventHandler handler) {
        ((DataEventHandler)handler).handle(this);
    }
}
