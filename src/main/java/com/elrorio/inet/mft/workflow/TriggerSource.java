/*
 * Gives access to the triggers a source holds, as an array.
 */
package com.elrorio.inet.mft.workflow;

public interface TriggerSource
{

    public abstract Trigger[] getTriggers();
}
