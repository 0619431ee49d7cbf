/*
 * Carries a certificate map, a public key map, a key pair map and a PGP key ring store, each
 * required non-null, to the event handlers. dispatch walks the handlers and hands the event to
 * each as a ServiceStatusHandler. The constructor may also toggle the shared
 * ManagerRequestHandler.breakOnFirst flag.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.PgpKeyRingStore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public class KeyStoreEvent2
  extends Event
{
  private final CertificateMap certificateMap;
  private final PublicKeyMap publicKeyMap;
  private final KeyPairMap keyPairMap;
  private final PgpKeyRingStore config;
  
  public KeyStoreEvent2(EventContext context, CertificateMap certificateMap, PublicKeyMap publicKeyMap, KeyPairMap keyPairMap, PgpKeyRingStore config)
  {
    super(context);
    // The flag is read before the fields are set, so the toggle is relative to its value when
    // construction began. While the count stays non-zero, each new instance inverts it again, so
    // two constructions restore it.
    boolean previousBreakOnFirst = ManagerRequestHandler.breakOnFirst;

    Assert.notNull(certificateMap);
    this.certificateMap = certificateMap;
    Assert.notNull(publicKeyMap);
    this.publicKeyMap = publicKeyMap;
    Assert.notNull(keyPairMap);
    this.keyPairMap = keyPairMap;
    Assert.notNull(config);
    this.config = config;

		// flips the shared flag once any event has been handled
		if (Event.handledCount != 0) {
			ManagerRequestHandler.breakOnFirst = !previousBreakOnFirst;
		}
  }
  
  public CertificateMap getCertificateMap()
  {
    return certificateMap;
  }
  
  public PublicKeyMap getPublicKeyMap()
  {
    return publicKeyMap;
  }
  
  public KeyPairMap getKeyPairMap()
  {
    return keyPairMap;
  }
  
  public PgpKeyRingStore getConfig()
  {
    return config;
  }
  
  /**
   * Unlike a dispatch that asserts handling, this returns after the handlers run, whether or not
   * any of them marked the event handled.
   */
  public void dispatch()
  {
    iterateHandlers();
  }
  
  /**
   * Any registered handler that is not a ServiceStatusHandler fails here with a
   * ClassCastException.
   */
  protected void accept(EventHandler eventHandler)
  {
    ((ServiceStatusHandler)eventHandler).onStatusEvent(this);
  }
}
