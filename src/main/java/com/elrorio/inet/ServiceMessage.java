package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Command asking for help, on one command when its argument names one.
 */
public final class ServiceMessage extends Command {

    private final String argument;

    public ServiceMessage(SessionContext context, String argument) {
        super(context);
        Assert.notNull(argument);
        this.argument = argument;
    }

    public String getArgument() {
        return argument;
    }

    public String getName() {
        return getClass().getName();
    }

    public String getParametersString() {
        return argument;
    }

    protected void accept(EventHandler handler) {
        ((ResultHandler3) handler).onResult(this);
    }

    static Class cachedClass;

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
