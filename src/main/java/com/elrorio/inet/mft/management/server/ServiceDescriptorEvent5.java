/*
 * Asks the registered ServiceDescriptorHandlers to supply a ServiceDescriptor for an
 * authentication module request. A handler answers by calling setServiceDescriptor, which stores
 * the descriptor and marks the event handled. dispatch runs the handlers, then calls
 * assertHandled, which can raise the declared HandleException.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ServiceDescriptorEvent5
  extends Event
{
  private final AbstractAuthenticationModule request;
  private ServiceDescriptor serviceDescriptor;
public static int instanceCount = 0;
  
  public ServiceDescriptorEvent5(EventContext context, AbstractAuthenticationModule request)
  {
    super(context);
    Assert.notNull(request);
    this.request = request;
  }
  
  public AbstractAuthenticationModule getRequest()
  {
    return request;
  }
  
  public ServiceDescriptor getServiceDescriptor()
  {
    // Stays null until some handler calls setServiceDescriptor.
    return serviceDescriptor;
  }
  
  public void setServiceDescriptor(ServiceDescriptor serviceDescriptor)
  {
    Assert.notNull(serviceDescriptor);
    this.serviceDescriptor = serviceDescriptor;
    // Marking handled here is what lets assertHandled in dispatch pass, so a handler that sets no
    // descriptor does not count as handling the event.
    setHandled();
  }
  
  public ServiceDescriptorEvent5 dispatch()
    throws HandleException
  {
iterateHandlers();
    assertHandled();
    // Returning the event allows a chained call such as dispatch().getServiceDescriptor().
    return this;
  }
  
  protected void accept(EventHandler eventHandler)
  {
    ((ServiceDescriptorHandler)eventHandler).handleDescriptorRequest(this);
  }
}
