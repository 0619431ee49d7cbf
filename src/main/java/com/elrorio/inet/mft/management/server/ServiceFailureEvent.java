package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * A service failure event is raised when an exception had been thrown
 * while executing a service.
 */
public class ServiceFailureEvent extends Event {

  private final Domain session;
  private final ServiceDescriptor descriptor;
  private Throwable failure;

  /**
   * Construct a service failure event with the specified caller session.
   *
   * @param context the event context.
   * @param session the caller session.
   * @param descriptor the current service descriptor.
   */
  public ServiceFailureEvent(EventContext context, Domain session, ServiceDescriptor descriptor) {
    super(context);
    Assert.notNull(session);
    this.session = session;
    Assert.notNull(descriptor);
    this.descriptor = descriptor;
  }

  /**
   * Returns the caller session.
   *
   * @return the caller session.
   */
  public Domain getSession() {
    return session;
  }

  /**
   * Returns the service descriptor.
   *
   * @return the service descriptor.
   */
  public ServiceDescriptor getDescriptor() {
    return descriptor;
  }

  /**
   * Called to indicate that the service is handled.
   */
  public void setHandled() {
    super.setHandled();
  }

  /**
   * Called to set a failure in event processing.
   *
   * @param failure the failure to set.
   */
  public void setFailure(Throwable failure) {
    Assert.notNull(failure);
    this.failure = failure;
    setHandled();
  }

  /**
   * Notifies the handlers and checks for failure.
   *
   * @return this event.
   * @throws HandleException if this event was unhandled or a failure has been set.
   */
  public ServiceFailureEvent complete() throws HandleException {
    iterateHandlers();
    assertHandled();
    if (failure != null)
      throw new HandleException(failure, this);
    return this;
  }

  protected void accept(EventHandler handler) {
    ((ServiceEventHandler3)handler).onServiceEvent(this);
  }

}
