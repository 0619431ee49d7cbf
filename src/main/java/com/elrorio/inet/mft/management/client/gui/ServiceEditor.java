/*
 * A verifiable editor contract for service descriptors: accepts says whether a descriptor can be
 * edited, and setService and getService pass descriptors in and out.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.gui.tools.Verifiable;

public interface ServiceEditor extends Verifiable {

  public boolean accepts(ServiceDescriptor descriptor);

  public ServiceDescriptor getService();

  public void setService(ServiceDescriptor descriptor);

  public void reload();
}
