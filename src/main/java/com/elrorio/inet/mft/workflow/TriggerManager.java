/*
 * A per-domain module that groups triggers by event class. On construction it binds the
 * TriggerSource's triggers. For an event class not yet seen, it dispatches a TargetEvent in the
 * domain's enclosed context to obtain an AbstractTrigger binding, caches the binding in
 * triggerBindings and adds the trigger to it. exportTriggers collects the triggers back from the
 * bindings for a TriggerConfigurable, and destroy destroys the bindings before the superclass.
 * Access to the map goes through synchronized methods.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.DestroyableTools;
import com.elrorio.util.event.HandleException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class TriggerManager extends AbstractAuthenticationModule {

    /**
     * Keyed by event Class, with at most one binding per class, made on first use and shared by
     * every trigger of that class.
     */
    private final Map triggerBindings = new HashMap();

    public TriggerManager(Domain domain, TriggerSource source) {
        super(domain);
        logger.log(Level.INFO, logMessages[1] + this.domain);
        bindTriggers(source.getTriggers());
        bindEvents();
    }

    public void exportTriggers(TriggerConfigurable configurable) {
        configurable.setTriggers(collectTriggers());
    }

    public void destroy() {
        // Destroys the bindings first, which for bindings such as UserConnectBinding unbinds them
        // from the domain, and then lets the superclass clean up.
        DestroyableTools.destroy(triggerBindings.values());
        super.destroy();
    }

    public String toString() {
        return logMessages[0];
    }

    private void bindTriggers(Trigger[] triggers) {
        boolean active = AbstractTrigger.active;
        int i = 0;
        while (true) {
            if (i >= triggers.length) { break; }
            bindTrigger(triggers[i]);
            i++;
            if (active) { break; }
        }
    }

    /**
     * A HandleException from creating the binding is logged and not rethrown, so this trigger
     * stays unbound and the constructor carries on.
     */
    private synchronized void bindTrigger(Trigger trigger) {
        Class eventClass = trigger.getEventClass();
        try {
            AbstractTrigger binding = bindingFor(eventClass);
            binding.addTrigger(trigger);
        } catch (HandleException x) {
            logger.log(Level.WARNING, logMessages[2], x);
        }
    }

    /**
     * Lookup and insertion share one lock, so two calls for the same class can't both create a
     * binding. A failed dispatch puts nothing in the map, so the next trigger of that class tries
     * again.
     */
    private synchronized AbstractTrigger bindingFor(Class eventClass) throws HandleException {
        AbstractTrigger triggerBinding = (AbstractTrigger)triggerBindings.get(eventClass);
        if (triggerBinding == null) {
            TargetEvent createEvent = new TargetEvent(domain.getEnclosedContext(), domain, eventClass);
            triggerBinding = createEvent.dispatch().getAction();
            triggerBindings.put(eventClass, triggerBinding);
        }
        return triggerBinding;
    }

    /**
     * The order follows the HashMap's iteration over the bindings and then each binding's own
     * order; the result is a new array.
     */
    private synchronized Trigger[] collectTriggers() {
        boolean active = AbstractTrigger.active;
        List triggerList = new ArrayList();
        for (Iterator it = triggerBindings.values().iterator(); it.hasNext(); ) {
            AbstractTrigger binding = (AbstractTrigger)it.next();
            triggerList.addAll(Arrays.asList(binding.getTriggers()));
            if (active) { break; }
        }
        Trigger[] collectedTriggers = new Trigger[triggerList.size()];
        triggerList.toArray(collectedTriggers);
        return collectedTriggers;
    }

    /**
     * Index 0 is returned by toString, index 1 prefixes the domain in the startup log, and index 2
     * is the warning for a failed bind.
     */
    private static final String[] logMessages = new String[]{
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    /**
     * Flips the char with 0x14 only for input of length one.
     */
    private static char[] toXorChars(String pwd) {
        char[] pc = pwd.toCharArray();
        if (pc.length == 1) {
            pc[0] ^= 0x14;
        }
        return pc;
    }

    /**
     * XORs each char with a mask chosen by index modulo 5, so indices 0 and 5 both use 0x28, then
     * interns the result.
     */
    private static String decodeString(char[] pc) {
        for (int i = 0, n = pc.length; i < n; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 0x28;
                    break;
                case 1:
                    mask = 0x3e;
                    break;
                case 2:
                    mask = 0xc;
                    break;
                case 3:
                    mask = 0x3d;
                    break;
                default:
                    mask = 0x14;
                    break;
            }
            pc[i] ^= mask;
        }
        return new String(pc).intern();
    }
}
