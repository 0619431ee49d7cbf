package com.elrorio.inet.mft.workflow;

import static org.junit.Assert.*;

import org.junit.Test;

/** Copying a trigger, as the trigger list and the GUI's copy action do. */
public class TriggerTest {

    @Test
    public void copyOfATriggerHasItsOwnActionParameters() {
        ActionContext context = new ActionContext();
        context.setParameter("File", "/in/a.txt");
        Trigger trigger = new Trigger();
        trigger.setName("on upload");
        trigger.setContexts(new ActionContext[] {context});

        Trigger copy = new Trigger(trigger);
        copy.getContexts()[0].setParameter("File", "/in/b.txt");

        assertEquals("on upload", copy.getName());
        assertEquals(1, copy.getContexts().length);
        assertEquals("/in/a.txt", trigger.getContexts()[0].getParameter("File"));
        assertEquals("/in/b.txt", copy.getContexts()[0].getParameter("File"));
    }
}
