/*
 * Domain event that carries the service descriptors and configurations for one domain to each
 * handler it visits. Both arrays must be non-null at construction, and the getters return the
 * stored array references themselves.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ServiceConfigurationEvent extends AbstractDomainEvent {
  private final ServiceDescriptor[] descriptors;
  private final Configuration[] configurations;

  public ServiceConfigurationEvent(Domain domain, ServiceDescriptor[] serviceDescriptorArray, Configuration[] configurationArray) {
    super(domain);
    Assert.notNull(serviceDescriptorArray);
    this.descriptors = serviceDescriptorArray;
    Assert.notNull(configurationArray);
    this.configurations = configurationArray;
  }

  public ServiceDescriptor[] getDescriptors() {
    return this.descriptors;
  }

  public Configuration[] getConfigurations() {
    return this.configurations;
  }

  /**
   * Casts every visited handler, so only ResourceEventHandler instances may be bound for this
   * event; any other handler type raises ClassCastException.
   */
  protected void accept(EventHandler eventHandler) {
    ((ResourceEventHandler)eventHandler).onEvent(this);
  }
}
