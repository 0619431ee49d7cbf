/*
 * Tracks upload and download quotas for each account in a TransferQuotaCache. The cache is loaded
 * from a DataFile at construction and saved back to it when the application is destroyed. Once a
 * class permission request succeeds, the manager binds itself for four application event classes.
 * Each domain delivered through onEvent is initialized in the cache and bound for eight more event
 * classes. Connect and file events add transferred amounts to the account's quota, and upload,
 * delete, download and seek requests are marked denied once the matching quota is exceeded. Every
 * handle method is synchronized on the instance, so all cache access is serialized.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountDeletedHandler;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedHandler;
import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.vfs.ConnectEvent;
import com.elrorio.inet.vfs.ConnectHandler;
import com.elrorio.inet.vfs.DeleteEvent;
import com.elrorio.inet.vfs.DeleteHandler;
import com.elrorio.inet.vfs.DownloadDenial;
import com.elrorio.inet.vfs.DownloadQuotaDenial;
import com.elrorio.inet.vfs.ApplicationFileStore;
import com.elrorio.inet.vfs.ListingHandler;
import com.elrorio.inet.vfs.PermissionChecker;
import com.elrorio.inet.vfs.SeekHandlerB;
import com.elrorio.inet.vfs.SeekPermissionRequest;
import com.elrorio.inet.vfs.UploadDenial;
import com.elrorio.inet.vfs.UploadHandler;
import com.elrorio.inet.vfs.UploadQuotaDenial;
import com.elrorio.inet.vfs.VfsDownloadListener;
import com.elrorio.inet.vfs.ServiceInfo;
import com.elrorio.util.Assert;
import com.elrorio.util.application.ApplicationDestroyedEvent;
import com.elrorio.util.application.ApplicationDestroyedEvent$Handler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFile;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountQuotaManager
  implements ApplicationDestroyedEvent$Handler, ServiceEventHandler4, TransferEventHandler, ServiceHandler,
  AccountUpdatedHandler, AccountDeletedHandler,
  ConnectHandler, VfsDownloadListener,
  DeleteHandler, ListingHandler, UploadHandler, SeekHandlerB
{

  private final EventContext eventContext;
  private final DataFile dataFile;
  private final Logger logger;
  /**
   * Per-domain, per-account quota state. It is set only in the constructor, so every handler reads
   * and updates the same instance.
   */
  private final TransferQuotaCache accountStore;

  /**
   * Both arguments must be non-null. If the ClassPermissionRequest throws PermissionException, the
   * application events are never bound and the failure is only logged at CONFIG level.
   */
  public AccountQuotaManager(EventContext eventContext, DataFile dataFile) {
    Assert.notNull(eventContext);
    this.eventContext = eventContext;

    Assert.notNull(dataFile);
    this.dataFile = dataFile;

    // The logger must exist before loadAccountStore runs, because that method logs through it when
    // loading fails.
    logger = Logger.getLogger(encodedStrings[3]);
    accountStore = loadAccountStore();

    try {
      new ClassPermissionRequest(this.eventContext, getClass()).dispatch();
      logger.log(Level.INFO, encodedStrings[2]);
      // Binding happens only after the permission check passes, so a denied manager never receives
      // application events.
      bindApplicationEvents();
    } catch (PermissionException ex) {
      logger.log(Level.CONFIG, encodedStrings[1]);
    }
  }

  /**
   * Saves to the same DataFile the cache was loaded from. Any exception is logged as a WARNING and
   * not rethrown, so shutdown of other handlers is not interrupted.
   */
  public synchronized void handle(ApplicationDestroyedEvent event) {
    try {
      accountStore.save(dataFile);
    } catch (Exception e) {
      logger.log(Level.WARNING, encodedStrings[0], e);
    }
  }

  /**
   * The domain is initialized in the cache before its events are bound, so its handlers never run
   * against a domain the cache has not prepared. If initialization throws, the bindings for that
   * domain are skipped and the error is only logged.
   */
  public synchronized void onEvent(MessagePayloadEvent event) {
    Domain domain = event.getPayload();
    try {
      accountStore.initializeDomain(domain);
      bindSessionEvents(domain);
    } catch (Exception e) {
      logger.log(Level.WARNING, encodedStrings[9], e);
    }
  }

  public synchronized void handleTransferEvent(PayloadChangeEvent event) {
    accountStore.removeDomain(event.getPayload());
  }

  /**
   * Fills the lookup's results with the quotas the cache holds for the domain carried in the
   * event's message.
   */
  public synchronized void handleAccountLookup(AccountLookupEvent eventHandler) {
    eventHandler.setResults(accountStore.getDomainQuotas(eventHandler.getMessage()));
  }

  public synchronized void onAccountUpdated(AccountUpdatedEvent event) {
    accountStore.updateQuota(event.getDomain(), event.getAccount());
  }

  /**
   * A deleted account's quota entry is reset through the cache rather than removed here.
   */
  public synchronized void onAccountDeleted(AccountDeletedEvent event) {
    accountStore.resetQuota(event.getDomain(), event.getAccount());
  }

  /**
   * A null quota means the cache holds no entry for the account, and the event then passes without
   * accounting. The event context is cast to Domain, so any other context type throws
   * ClassCastException.
   */
  public synchronized void handle(ConnectEvent event) {
    AccountTransferQuota quota = accountStore.getQuota((Domain) event.getContext(), event.getAccount());
    if (quota != null) {
      quota.dataUploaded(event.getTimeout(), (Domain) event.getContext());
    }
  }

  /**
   * An UploadDenial is set only when an entry exists and its upload quota is exceeded. Accounts
   * without an entry are never denied here.
   */
  public synchronized void handle(ServiceInfo event) {
    AccountTransferQuota quota = accountStore.getQuota((Domain) event.getContext(), event.getAccount());
    if (quota != null && quota.isUploadQuotaExceeded()) {
      event.setDenied(new UploadDenial());
    }
  }

  /**
   * Deletes are refused with an UploadQuotaDenial under the same upload-quota test as upload
   * requests.
   */
  public synchronized void handle(DeleteEvent event) {
    AccountTransferQuota quota = accountStore.getQuota((Domain) event.getContext(), event.getAccount());
    if (quota != null && quota.isUploadQuotaExceeded()) {
      event.setDenied(new UploadQuotaDenial());
    }
  }

  /**
   * The event must also be an ApplicationFileStore, because its offset is the amount recorded as
   * downloaded. Any other implementation throws ClassCastException on the cast.
   */
  public synchronized void handle(com.elrorio.inet.vfs.FileEvent event) {
    AccountTransferQuota quota = accountStore.getQuota((Domain) event.getContext(), event.getAccount());
    if (quota != null) {
      quota.dataDownloaded(((ApplicationFileStore) event).getOffset(), (Domain) event.getContext());
    }
  }

  public synchronized void handle(PermissionChecker event) {
    AccountTransferQuota quota = accountStore.getQuota((Domain) event.getContext(), event.getAccount());
    if (quota != null && quota.isDownloadQuotaExceeded()) {
      event.setDenied(new DownloadDenial());
    }
  }

  /**
   * Seek requests use the download-quota test and get a DownloadQuotaDenial instead of a
   * DownloadDenial.
   */
  public synchronized void handle(SeekPermissionRequest event) {
    AccountTransferQuota quota = accountStore.getQuota((Domain) event.getContext(), event.getAccount());
    if (quota != null && quota.isDownloadQuotaExceeded()) {
      event.setDenied(new DownloadQuotaDenial());
    }
  }

  public String toString() {
    return encodedStrings[4];
  }

  /**
   * Any Throwable, Errors included, falls back to an empty in-memory cache, so a missing or
   * unreadable file never stops construction. That empty cache is then written over the file at
   * the next shutdown save.
   */
  private TransferQuotaCache loadAccountStore() {
    try {
      return TransferQuotaCache.load(dataFile);
    } catch (Throwable e) {
      logger.log(Level.WARNING, encodedStrings[18], e);
      return new TransferQuotaCache(new HashMap<>());
    }
  }

  /**
   * Each class is resolved on first use and kept in a static field, so later instances reuse it. A
   * name that cannot be resolved escapes the constructor as NoClassDefFoundError, which the
   * PermissionException handler does not catch.
   */
  private void bindApplicationEvents() {
    Class temporary1;
    eventContext.bind((temporary1 = appEventClass1) == null ?
      appEventClass1 = loadClass(encodedStrings[8]) : temporary1, this);
    Class temporary2;
    eventContext.bind((temporary2 = appEventClass2) == null ?
      appEventClass2 = loadClass(encodedStrings[6]) : temporary2, this);
    Class temporary3;
    eventContext.bind((temporary3 = appEventClass3) == null ?
      appEventClass3 = loadClass(encodedStrings[7]) : temporary3, this);
    Class temporary4;
    eventContext.bind((temporary4 = appEventClass4) == null ?
      appEventClass4 = loadClass(encodedStrings[5]) : temporary4, this);
  }

  /**
   * Runs once per domain event. The resolved classes are shared across all domains through the
   * static fields.
   */
  private void bindSessionEvents(Domain domain) {
   Class temporary5;
   domain.bind((temporary5 = sessionEventClass1) == null ?
     sessionEventClass1 = loadClass(encodedStrings[10]) : temporary5, this);
   Class temporary6;
   domain.bind((temporary6 = sessionEventClass2) == null ?
     sessionEventClass2 = loadClass(encodedStrings[13]) : temporary6, this);
   Class temporary7;
   domain.bind((temporary7 = sessionEventClass3) == null ?
     sessionEventClass3 = loadClass(encodedStrings[11]) : temporary7, this);
   Class temporary8;
   domain.bind((temporary8 = sessionEventClass4) == null ?
     sessionEventClass4 = loadClass(encodedStrings[16]) : temporary8, this);
   Class temporary9;
   domain.bind((temporary9 = sessionEventClass5) == null ?
     sessionEventClass5 = loadClass(encodedStrings[15]) : temporary9, this);
   Class temporary10;
   domain.bind((temporary10 = sessionEventClass6) == null ?
     sessionEventClass6 = loadClass(encodedStrings[14]) : temporary10, this);
   Class temporary11;
   domain.bind((temporary11 = sessionEventClass7) == null ?
     sessionEventClass7 = loadClass(encodedStrings[17]) : temporary11, this);
   Class temporary12;
   domain.bind((temporary12 = sessionEventClass8) == null ?
     sessionEventClass8 = loadClass(encodedStrings[12]) : temporary12, this);
  }

  /**
   * Lazily resolved event classes. Each stays null until the first bind call that needs it.
   */
  static Class appEventClass1;
  static Class appEventClass2;
  static Class appEventClass3;
  static Class appEventClass4;
  static Class sessionEventClass1;
  static Class sessionEventClass2;
  static Class sessionEventClass3;
  static Class sessionEventClass4;
  static Class sessionEventClass5;
  static Class sessionEventClass6;
  static Class sessionEventClass7;
  static Class sessionEventClass8;

  /**
   * Wraps ClassNotFoundException in a NoClassDefFoundError with the original as its cause, so
   * callers need no checked-exception handling.
   */
  static Class loadClass(String s)
  {
      try
    {
      return Class.forName(s);
    }
      catch(ClassNotFoundException _ex)
    {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(_ex);
    }
  }

  /**
   * Nineteen entries, indexes 0 to 18. They supply the logger name, log messages, the toString
   * text and the bound class names.
   */
  private static final String[] encodedStrings;

  // Undoes the XOR masking of the string constants.
  private static char[] decodeChars(String s) {
                // Only a one-character input has its char XORed with the extra value. Longer
                // inputs pass through unchanged to decodeString.
                char ac[] = s.toCharArray();
                if(ac.length == 1) {
                        ac[0] ^=0x5a;
                }
                return ac;

  }

  /**
   * XORs each char in place with a five-value key chosen by position modulo 5, so the passed array
   * is overwritten. For example, the char at index 7 uses the key's third value. The result is
   * interned.
   */
  private static String decodeString(char decodedC[]) {
                int i = decodedC.length;
        int j = 0;
        char ac[] = decodedC;
        for(; i>j; j++) {
                ac[j]=(char)(ac[j]^ new int[]{117, 125, 14, 95, 90}[j%5]);
    }
    return (new String(ac)).intern();
  }


  static { encodedStrings = (new String[] {
                        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
    });
  }
}
