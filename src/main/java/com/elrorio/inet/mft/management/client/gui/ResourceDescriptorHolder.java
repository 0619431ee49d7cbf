package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Provides a resource descriptor that can be changed by other components.
 */
public interface ResourceDescriptorHolder extends Verifiable
{
   /**
    * Retrieves this holder's current resource.
    * @return this holder's current resource.
    */
   public ResourceDescriptor getResource();
   /**
    * Sets this holder's resource to the given descriptor.
    * @param resource the new resource for this holder.
    * @see #accepts(ResourceDescriptor)
    */
   public void setResource(ResourceDescriptor resource);

   /**
    * Determines whether this holder can accept the specified descriptor.
    * @param resource the descriptor to check.
    * @return true if <code>resource</code> is accepted, false otherwise.
    */
   public boolean accepts(ResourceDescriptor resource);   
}
