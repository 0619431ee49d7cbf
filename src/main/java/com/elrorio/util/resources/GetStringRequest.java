/*
 * Event that asks handlers to supply the string for a code; a handler answers with setValue, and
 * if none does, getValue falls back to the code itself. The overloads that take parameters pass
 * the result through java.text.MessageFormat, so a value of "{0} files" with param 3 gives "3
 * files".
 */
package com.elrorio.util.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.text.MessageFormat;

public class GetStringRequest extends Event {

    private final String code;

    private String value;

    public GetStringRequest(EventContext context, String code) {
        super(context);

        Assert.notNull(code);

        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value != null ? value : code;
    }

    public String getValue(Object[] params) {
        String value = getValue();

        // A null array skips formatting, so braces and quotes come back as written; otherwise
        // MessageFormat treats single quotes as escapes and throws IllegalArgumentException on a
        // malformed pattern.
        if (params != null) {

            MessageFormat format = new MessageFormat(value);

            value = format.format(params);
        }

        return value;
    }

    public String getValue(Object param) {
        if (param == null) {

            return getValue();
        }

        // An Object[] passed as a single Object is spread into separate arguments rather than
        // wrapped, so {0} refers to its first element.
        if (param instanceof Object[]) {

            return getValue((Object[]) param);
        }

        return getValue(new Object[]{param});
    }

    public void setValue(String value) {
        Assert.notNull(value);

        this.value = value;

        setHandled();
    }

    /**
     * No check is made that a handler answered; an unanswered request yields the code from
     * getValue.
     */
    public GetStringRequest fire() {
        iterateHandlers();

        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {

        void handle(GetStringRequest request);
    }
}
