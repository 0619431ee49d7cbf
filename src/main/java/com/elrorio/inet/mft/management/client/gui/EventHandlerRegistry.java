/*
 * Maps a source type to the panel class that should edit it, and answers ResolveTypeEvent requests
 * from that map. The constructor binds the registry into the EventContext under the class named by
 * strings[4], and destroy unbinds it under the same key. handleEvent builds the mapped panel
 * through its public (EventContext-type, boolean) constructor. When no class is mapped, it falls
 * back to ActionParametersPanel. The Class objects it needs are looked up once and then cached in
 * static fields.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.EventContext;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EventHandlerRegistry implements Destroyable, ServiceStateHandler {

  /**
   * Static fields initialize in textual order, so this array must stay above strings, whose
   * entries read it through decodeString.
   */
  private static final int keys[] = new int[] { 1, 4, 68, 75, 86 };

  private final EventContext eventContext;
  /**
   * Maps each source Class to a panel Class. register replaces any earlier mapping for the same
   * source.
   */
  private final Map handlerMap;
  private final Logger logger;

  static Class registryClass;
  static Class eventKindClass;
  static Class eventContextClass;

  private static final String[] strings = {
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")) };

  public EventHandlerRegistry(EventContext eventContext) {
    Assert.notNull(eventContext);
    this.eventContext = eventContext;
    handlerMap = new HashMap();
    logger = Logger.getLogger(strings[3]);
    this.eventContext.bind(
        registryClass == null ? (registryClass = loadClass(strings[4])) : registryClass, 
        this);
  }

  public void register(Class source, Class target) {
    Assert.notNull(source);
    Assert.notNull(target);
    handlerMap.put(source, target);
  }

  public void unregister(Class source) {
    handlerMap.remove(source);
  }

  public void handleEvent(ResolveTypeEvent event) {
    Class sourceClass = event.getTargetType();
    Class targetClass = (Class) handlerMap.get(sourceClass);
    // The comparison is by identity. Any source type other than the class named by strings[2]
    // counts as remote.
    boolean remote = event.getSourceType() != (eventKindClass == null ? (eventKindClass = loadClass(strings[2])) : eventKindClass);

    if (targetClass == null) {
      event.setResult((new ActionParametersPanel(eventContext, sourceClass,
          remote)));
      return;
    }

    try {
      // getConstructor finds only public constructors. If the target has no public one, or
      // construction fails, the catch below logs a warning and no result is set on the event.
      Constructor c = targetClass.getConstructor(
          new Class[] { 
              eventContextClass == null ? (eventContextClass = loadClass(strings[1])) : eventContextClass, 
              Boolean.TYPE });
      event.setResult((AbstractActionPanel) c.newInstance(new Object[] {
          eventContext, Boolean.valueOf(remote) }));
    } catch (Exception e) {
      logger.log(
          Level.WARNING,
          strings[0],
          e);
    }
  }

  public void destroy() {
    eventContext.unbind(
        registryClass == null ? (registryClass = loadClass(strings[4])) : registryClass, 
        this);
  }

  
  /**
   * Wraps the checked ClassNotFoundException in a NoClassDefFoundError with the cause attached, so
   * callers inside field initializers and expressions need no try block.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }


  private static char[] decodeChars(String str) {
    char[] chars = str.toCharArray();

    if (chars.length == 1) {
      chars[0] ^= 86;
    }

    return chars;
  }

  /**
   * For a single-character input, decodeChars has already XORed it with 86. Here each character is
   * XORed with the key that cycles by position, so index 7 uses keys[2].
   */
  private static String decodeString(char[] chars) {
    for (int len = chars.length, j = 0; j < len; j++) {
      chars[j] ^= keys[j % keys.length];
    }

    return new String(chars).intern();
  }
  
}
