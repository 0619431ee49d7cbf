/*
 * Event that collects the authentication modules of a Domain. fire passes the event to
 * ServiceEventHandler implementations, and AbstractAuthenticationModule answers by adding itself
 * in onServiceEvent. Modules are held in a HashSet, so a module added twice is kept once and the
 * returned arrays have no defined order. After firing, callers read every module or filter them by
 * exact runtime class.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ComponentCollectionEvent extends Event {
    /**
     * Raw set of AbstractAuthenticationModule; addComponent is its only writer and rejects null.
     */
    private final Set components;

    public ComponentCollectionEvent(Domain domain) {
        super(domain);
        components = new HashSet();
    }

    public void addComponent(AbstractAuthenticationModule component) {
        Assert.notNull(component);
        components.add(component);
    }

    public AbstractAuthenticationModule[] getComponents() {
        return (AbstractAuthenticationModule[])((AbstractAuthenticationModule[])components.toArray(new AbstractAuthenticationModule[components.size()]));
    }

    /**
     * Compares the exact runtime class with equals, so a subclass of clazz does not match. With
     * AbstractDomainEvent.branchFlag at zero, returns the first match in set iteration order, or
     * null when nothing matches or the set is empty.
     */
    public AbstractAuthenticationModule getComponent(Class clazz) {
        int flag = AbstractDomainEvent.branchFlag;
        for (AbstractAuthenticationModule component : (Set<AbstractAuthenticationModule>) components) {
            if (component.getClass().equals(clazz)) {
                return component;
            }
            if (flag != 0) {
                break;
            }
        }

        return null;
    }

    /**
     * Uses the same exact-class test through List.contains: for classes {A, B}, a module of class
     * A or B is kept and one of a subclass of A is not. The result follows set iteration order.
     */
    public AbstractAuthenticationModule[] getComponentsOfClasses(Class[] classes) {
        int flag = AbstractDomainEvent.branchFlag;
        List list = Arrays.asList(classes);
        List result = new ArrayList();
        for (AbstractAuthenticationModule component : (Set<AbstractAuthenticationModule>) components) {
            if (list.contains(component.getClass())) {
                result.add(component);
            }
            if (flag != 0) {
                break;
            }
        }

        return (AbstractAuthenticationModule[])((AbstractAuthenticationModule[])result.toArray(new AbstractAuthenticationModule[result.size()]));
    }

    public ComponentCollectionEvent fire() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ServiceEventHandler)handler).onServiceEvent(this);
    }
}
