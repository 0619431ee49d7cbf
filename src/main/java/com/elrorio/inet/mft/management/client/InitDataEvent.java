/*
 * Lets a handler supply start-up data to the caller: metrics, themes, two locale lists, and arrays
 * of assembler and event classes. A handler fills all six arrays at once with setData, which marks
 * the event handled, and dispatch then runs assertHandled. The getters return the stored arrays
 * directly and return null before setData.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.gui.tools.ThemeInfo;

import java.util.Locale;

public class InitDataEvent extends Event {

    private Metrics[] metrics;
    private ThemeInfo[] themes;
    private Locale[] locales;
    private Locale[] supportedLocales;
    private Class[] assemblerClasses;
    private Class[] eventClasses;

    public InitDataEvent(EventContext eventContext) {
        super(eventContext);
    }

    public Metrics[] getMetrics() {
        return metrics;
    }

    public ThemeInfo[] getThemes() {
        return themes;
    }

    public Locale[] getLocales() {
        return locales;
    }

    public Locale[] getSupportedLocales() {
        return supportedLocales;
    }

    public Class[] getAssemblerClasses() {
        return assemblerClasses;
    }

    public Class[] getEventClasses() {
        return eventClasses;
    }

    public void setData(Metrics[] metrics, ThemeInfo[] themes, Locale[] locales, Locale[] supportedLocales,
                        Class[] assemblerClasses, Class[] eventClasses) {
        // Saves the shared static flag before any change; after setHandled, if the static
        // handledCount is non-zero, the flag is set to the inverse of this saved value.
        boolean suppressed = SessionEvent.suppressed;
        // Each array is checked just before its field is stored, so if a check throws, the earlier
        // fields stay set and the event stays unhandled.
        Assert.notNull(metrics);
        this.metrics = metrics;
        Assert.notNull(themes);
        this.themes = themes;
        Assert.notNull(locales);
        this.locales = locales;
        Assert.notNull(supportedLocales);
        this.supportedLocales = supportedLocales;
        Assert.notNull(assemblerClasses);
        this.assemblerClasses = assemblerClasses;
        Assert.notNull(eventClasses);
        this.eventClasses = eventClasses;
        setHandled();
        if (Event.handledCount != 0) {
            SessionEvent.suppressed = !suppressed;
        }
    }

    public InitDataEvent dispatch() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((InitDataEventHandler) handler).handle(this);
    }
}
