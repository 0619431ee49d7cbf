package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.PayloadFactory;
import com.elrorio.util.Assert;

final class ServiceDescriptorHolder implements EnabledCheck {
  
  private final PayloadFactory descriptor;
  private final boolean enabled;

  public ServiceDescriptorHolder(PayloadFactory descriptor2, boolean enabled2) {
    Assert.notNull(descriptor2);
    descriptor = descriptor2;
    enabled = enabled2;
  }

  public PayloadFactory getDescriptor() {
    return descriptor;
  }

  public boolean isEnabled() {
    return enabled;
  }

}
