package com.elrorio.inet.event;

/**
 * This class is the default implementation of the <code>InetEventListener</code>
 * interface. Using this class eliminates the need to override
 * methods you don't use
 */
public class EventAdapter implements InetEventListener {

  /**
   * Default constructor
   */
  public EventAdapter() {

  }

  /**
   * Handle an <code>ErrorEvent2</code> (doing nothing)
   *
   * @param ev The event to be handled
   */
  public void onError(ErrorEvent2 ev) {
  }

  /**
   * Handle a <code>MessageEvent</code> (doing nothing)
   *
   * @param ev The event to be handled
   */
  public void onMessage(MessageEvent ev) {
  }

  /**
   * Handle a <code>CertificateEvent</code> (doing nothing)
   *
   * @param ev The event to be handled
   */
  public void onCertificate(CertificateEvent ev) {
  }

  /**
   * Handle a <code>ProgressEvent</code> (doing nothing)
   *
   * @param ev The event to be handled
   */
  public void onProgress(ProgressEvent ev) {
  }

  /**
   * Handle a <code>StatusEvent2</code> (doing nothing)
   *
   * @param ev The event to be handled
   */
  public void onStatus(StatusEvent2 ev) {
  }

  /**
   * Handle a <code>ResponseEvent</code> (doing nothing)
   *
   * @param ev The event to be handled
   */
  public void onResponse(ResponseEvent ev) {
  }
}
