package com.elrorio.inet.event;

import com.elrorio.inet.MailMessage;

import java.util.EventObject;

/**
 * A <code>CertificateEvent</code> refers to the client that
 * asks for a certificate.
 * <br>
 * A CertificateEvent contains the following information:
 * <ul>
 *   <li>The source of the event (who generated the event)</li>
 *   <li>The client object that asks for a certificate</li>
 * </ul>
 */
public class CertificateEvent extends EventObject {

  private MailMessage client;

  /**
   * Constructor
   *
   * @param source The object initiating the event
   * @param client The client object that asks for a certificate
   */
  public CertificateEvent(Object source, MailMessage client) {

    super(source);

    this.client = client;
  }

  /**
   * Returns the client object 
   * that generated the CertificateEvent
   *
   * @return the client object
   */
  public MailMessage getClient() {

    return client;
  }
}
