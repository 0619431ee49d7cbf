/*
 * Serves file system store entries on the event context. It answers execute requests for file
 * store descriptors by checking permission and creating a DataStore for the session, and it
 * rebuilds a descriptor from an existing DataStore entry. Access requests are denied when another
 * entry yields an equal descriptor, and class queries receive the entry class. Classes are
 * resolved lazily from the messages table into static caches shared by all instances, and the
 * handlers are synchronized on the instance.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.datastore.DataStore;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.List;
import java.util.logging.Level;

/**
 * Service handler for the files system store service.
 */
public class FileStoreServiceHandler extends AbstractServiceHandler implements FileStoreQueryHandler {

  /**
   * Lazily filled by loadClass and shared by all instances.
   */
  static Class entryClass;
  static Class bindingClass;
  static Class descriptorClass;
  
  public FileStoreServiceHandler(EventContext context, String repository, DataFileFactory factory) {
    super(context, repository, factory);
    bindEvents();
  }
     
  public synchronized void onDescriptorRequest(ExecuteEvent event) {
    // Requests for other descriptor classes are left for other handlers.
    if (!isSupported(event.getServiceDescriptor()))
      return;
    try {
      // A PermissionException yields a ServerFlags error. Any other throwable is logged and
      // wrapped in a ServerException, so the event always ends with either a response or an error.
      checkPermission(event, entryClass == null ? (entryClass = loadClass(messages[1])) : entryClass);
      FileStoreServiceDescriptor descriptor = (FileStoreServiceDescriptor)event.getServiceDescriptor();
      event.setResponse(new DataStore(event.getSession(), descriptor));
    }
    catch (PermissionException e) {
      event.setError(new ServerFlags());
    }
    catch (Throwable e) {
      log.log(Level.WARNING, messages[0], e);
      event.setError(new ServerException(e));
    }
  }
  
  public synchronized void handleDescriptorRequest(ServiceDescriptorEvent5 event) {
    // Exact class match, so subclasses of the entry class are ignored.
    if (!isEntry(event.getRequest()))
      return;
    DataStore entry = (DataStore)event.getRequest();
    FileStoreServiceDescriptor descriptor = new FileStoreServiceDescriptor();
    // The descriptor is filled from the entry's directory. handleAccessEvent rebuilds descriptors
    // the same way, so both paths agree on equality.
    entry.applyDirectory(descriptor);
    event.setServiceDescriptor(descriptor);
  }
  
  /**
   * Denies access when an existing file store entry has an equal descriptor.
   * 
   * @param event the event to handle.
   */
  public synchronized void handleAccessEvent(ServiceAccessRequest event) {
    boolean shortCircuit = AbstractServiceHandler.shortCircuit;
    if (!isSupported(event.getDescriptor()))
      return;
    FileStoreServiceDescriptor similar = (FileStoreServiceDescriptor)event.getDescriptor();
    // Each existing entry is turned back into a descriptor and compared with the requested one. A
    // match denies the request with a message built from the entry and its context.
    List entries = event.findAllServices(entryClass == null ? (entryClass = loadClass(messages[1])) : entryClass);
    for (int index=0, s=entries.size(); index<s; index++) {
      DataStore other = (DataStore)entries.get(index);
      FileStoreServiceDescriptor d = new FileStoreServiceDescriptor();
      other.applyDirectory(d);
      if (similar.equals(d)) {
        event.setDenied(new PermissionException(other+messages[3]+other.getContext()+""));
      }
      if (shortCircuit)
        break;
    }
  }

  public synchronized void handleClassQuery(ClassListEvent2 event) {
    event.addClass(entryClass == null ? (entryClass = loadClass(messages[1])) : entryClass);
  }
  
  protected void bindEvents() {
    super.bindEvents();
    // Adds one binding on top of those made by the superclass.
    eventContext.bind(bindingClass == null ? (bindingClass = loadClass(messages[4])) : bindingClass, this);
  }

  protected boolean isSupported(ServiceDescriptor descriptor) {
    // Exact class equality, so a subclass of the descriptor class is not supported.
    return (descriptorClass == null ? (descriptorClass = loadClass(messages[2])) : descriptorClass).equals(descriptor.getClass());
  }

  private boolean isEntry(AbstractAuthenticationModule account) {
    return (entryClass == null ? (entryClass = loadClass(messages[1])) : entryClass).equals(account.getClass());
  }

  /**
   * Same conversion as in the failover handler: a missing class becomes a NoClassDefFoundError
   * that keeps the cause.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    }
    catch(ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * Indexed by position in this class, so reordering the entries changes which class or message
   * each use gets.
   */
  private static final String[] messages = new String[] {
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))
  };

  /**
   * A one-character input has that character XORed with a fixed value; longer inputs pass through.
   */
  private static char[] decodeChars(String s) {
    char[] cs = s.toCharArray();
    if(cs.length == 1)
      cs[0] = (char)(cs[0] ^ 0x7a);
    return cs;
  }

  /**
   * XORs each character in place with a key chosen by its index modulo 5, then interns the string.
   */
  private static String decodeString(char[] cs) {
    for(int a0=0; a0<cs.length; a0++)
      cs[a0] = (char)(cs[a0] ^ (a0%5==0 ? '\u0012' : a0%5==1 ? '\'' : a0%5==2 ? 'W' : a0%5==3 ? 'k' : 'z'));
    return new String(cs).intern();
  }

}
