/*
 * Acts as the error handler for an EventContext. The constructor registers this object with the
 * context under a handler class looked up by name, and destroy removes that same registration, so
 * destroy must be called to stop receiving events. Each handled ErrorEvent is logged at WARNING.
 * Its message, or a localized fallback when the error has none, is then posted as a status event
 * and shown in a notification.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.containers.StatusEvent;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ErrorReporter implements Destroyable, ErrorEvent.Handler {

  /**
   * This lazily filled cache holds the class used as the binding key, so bind and unbind both use
   * the same key.
   */
  static Class handlerClass;
  private static final String notificationTitle = decode(prepare(""));
  private static final String defaultMessageKey = decode(prepare(""));
  private static final String[] strings = new String[]{decode(prepare("")), decode(prepare(""))};
  private final EventContext context;
  private final Logger logger;

  /**
   * A missing class becomes a NoClassDefFoundError whose cause is the ClassNotFoundException.
   * rethrow lets that error, or any other Throwable, leave without a throws clause.
   */
  static Class classForName(String name) {
    try {
      try {
        return Class.forName(name);
      } catch (ClassNotFoundException ex) {
        NoClassDefFoundError error = new NoClassDefFoundError();
        throw (NoClassDefFoundError) error.initCause(ex);
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  public ErrorReporter(EventContext context) {
    Assert.notNull(context);
    this.context = context;
    logger = Logger.getLogger(strings[1]);
    this.context.bind(handlerClass == null ? (handlerClass = classForName(strings[0])) : handlerClass, this);
  }

  public void handle(ErrorEvent event) {
    Throwable error = event.getError();
    logger.log(Level.WARNING, "", error);
    // The resource string is used only when getMessage returns null, so an empty message is passed
    // on as is.
    String message = error.getMessage() != null ? error.getMessage() : new StringResource(context, defaultMessageKey).toString();
    new StatusEvent(context, message).fire();
    new Notification(context, notificationTitle, message).show();
  }

  public void destroy() {
    context.unbind(handlerClass == null ? (handlerClass = classForName(strings[0])) : handlerClass, this);
  }

  private static char[] prepare(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1) {
      char c = chars[0];
      chars[0] = (char) (c ^ 13);
    }
    return chars;
  }

  // Reverses the XOR masking applied to string constants.
  private static String decode(char[] chars) {
    char[] ca = chars;
    int len = chars.length;
    for (int i = 0; (len = len) > i; i++) {
      char c = ca[i];
      char k;
      switch (i % 5) {
        case 0:
          k = '\035';
          break;
        case 1:
          k = 'T';
          break;
        case 2:
          k = '\024';
          break;
        case 3:
          k = '\002';
          break;
        default:
          k = '\r';
          break;
      }
      ca[i] = (char) (c ^ k);
    }
    return new String(ca).intern();
  }

  /**
   * This method always throws. The generic cast lets a checked Throwable pass callers that do not
   * declare it, and the return type lets callers write throw rethrow(...).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
