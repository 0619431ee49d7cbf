package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A service call event is raised when a service is about to be called.
 * The service call event contains the caller's session as well as the service descriptor used
 * to configure the service handler.
 * A handler of the service call event marks it as handled or sets a failure
 * that is thrown to the caller.
 */
public class ServiceCallEvent extends Event {

  private final Domain session;
  private final ServiceDescriptor descriptor;
  private ServerException2 failure;

  /**
   * Construct a service call event with the specified caller session.
   *
   * @param context the event context.
   * @param session the caller session.
   * @param descriptor the service descriptor.
   */
  public ServiceCallEvent(EventContext context, Domain session, ServiceDescriptor descriptor) {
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
  public void setFailure(ServerException2 failure) {
    Assert.notNull(failure);
    this.failure = failure;
    setHandled();
  }

  /**
   * Notifies the handlers and checks for failure.
   *
   * @return this event.
   * @throws ServerException2 if this event was unhandled or a failure has been set.
   */
  public ServiceCallEvent complete() throws ServerException2 {
    iterateHandlers();
    if (!handled)
      throw new ServerException2(message);
    if (failure != null)
      throw failure;
    return this;
  }

  protected void accept(EventHandler handler) {
    ((ServiceCallHandler)handler).handleSave(this);
  }

  private static final String message = decodeString(toObfuscatedChars(""));

  private static char[] toObfuscatedChars(String s) {
    char[] cs = s.toCharArray();
    if(cs.length == 1)
      cs[0] = (char)(cs[0] ^ 8);
    return cs;
  }

  private static String decodeString(char[] cs) {
    for(int a0=0; a0<cs.length; a0++)
      cs[a0] = (char)(cs[a0] ^ (a0%5==0 ? '\u0007' : a0%5==1 ? '\\' : a0%5==2 ? 'x' : a0%5==3 ? '\u0013' : '\b'));
    return new String(cs).intern();
  }

}
