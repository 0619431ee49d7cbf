/*
 * Holds a string key and an optional parameter, and turns them into text on demand. Each toString
 * call fires a new GetStringRequest for the key and formats the answer with the parameter, so the
 * text reflects the handlers present at call time. With a null context no event is fired, and the
 * key itself is returned unformatted.
 */
package com.elrorio.util.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class StringResource {

    private final EventContext context;

    private final String key;

    private Object parameter;

    public static int resourceCount;

    public StringResource(EventContext context, String key, Object parameter) {
        this.context = context;

        Assert.notNull(key);

        this.key = key;
        this.parameter = parameter;
    }

    public StringResource(EventContext context, String key) {
        this(context, key, null);
    }

    public Object getParameter() {
        return parameter;
    }

    public void setParameter(Object parameter) {
        this.parameter = parameter;
    }

    /**
     * The cast to Object routes the array to toString(Object) and then to
     * GetStringRequest.getValue(Object), which spreads it into separate format arguments.
     */
    public String toString(Object parameters[]) {
        return toString((Object) parameters);
    }

    public String toString(Object parameter) {
        return getMessage(parameter);
    }

    /**
     * Uses the stored parameter; when that is null, the looked-up value comes back without
     * MessageFormat processing.
     */
    public String toString() {
        return toString(parameter);
    }

    private String getMessage(Object parameter) {
        return context != null ? new GetStringRequest(context, key)
                .fire()
                .getValue(parameter) : key;
    }
}
