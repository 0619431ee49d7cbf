/*
 * Lets a component receive its whole set of triggers as one array.
 */
package com.elrorio.inet.mft.workflow;

public interface TriggerConfigurable {
    public void setTriggers(Trigger[] triggers);
}
