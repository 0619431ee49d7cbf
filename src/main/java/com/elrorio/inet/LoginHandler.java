/*
 * On a context event, installs two default command codecs and binds itself in the session under
 * two lazily resolved classes. It answers a no-parameter event with reply 215 and the current
 * time. It handles a named request by dispatching a MessageEvent that carries the account login,
 * label and detail, then replies 200. Each failure type maps to 530 or to 452 with a localized
 * text. Password complexity failures get a message built from the minimum length and the required
 * character classes.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.CommandCodec;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginHandler extends CommandSupport implements SessionEventHandler, ResponseEventHandler9, CommandHandler2 {

  protected static final CommandCodec[] defaultHandlers = {new StreamCodec(), new EntryFormat()};
  
  static Class contextClass;
  
  static Class sessionClass;
  
  private static final String[] strings = {
      decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
      , decodeString(stringToChars(""))
  };
  
  /**
   * Codecs are installed before the bindings are made.
   */
  public void handle(ContextEvent2 clientevent) {
    SessionContext context = clientevent.getClient();
    installHandlers(context);
    bindClasses(context);
  }
  
  public void handleResponse(NoParameterEvent systemtypeevent) {
    // Formats the current time with the stored pattern and sends it under reply code 215.
    sendMessage(systemtypeevent.getSession(), 215, new SimpleDateFormat("").format(new Date()));
    systemtypeevent.setHandled();
  }
  
  public void handle9(SimpleNamedRequest namedcommand) {
    SessionContext context = namedcommand.getSession();
    try {
      // The account lookup and the dispatch run inside the try, so 200 is sent only if both
      // complete without one of the caught exceptions.
      Account account = getAccount((EventContext) context);
      MessageEvent messageEvent = new MessageEvent(context, account.getLogin(), namedcommand.getLabel(), namedcommand.getDetail());
      messageEvent.dispatch();
      sendLocalizedMessage(context, 200);
    } catch (InetException2 e) {
      // InetException2 is the only failure answered with 530; every other caught type gets 452.
      sendLocalizedMessage(context, 530);
    } catch (DefaultService e) {
      sendMessage(context, 452, getLocalizedString(context, strings[8]));
    } catch (EmptySessionTask e) {
      sendMessage(context, 452, getLocalizedString(context, strings[6]));
    } catch (PasswordComplexityFailure afsex) {
      // Password rules are turned into a composed text by buildErrorMessage.
      sendMessage(context, 452, buildErrorMessage(context, afsex));
    } catch (IntHolder e) {
      // The exception's integer value becomes the single argument of the localized pattern.
      sendMessage(context, 452, new MessageFormat(getLocalizedString(context, strings[7])).format(new Object[] {
        new Integer(e.getValue())
      }));
    } catch (BaseService e) {
      sendMessage(context, 452, getLocalizedString(context, strings[3]));
    } finally {
      // Runs whether the reply succeeded, an exception was caught, or an uncaught one propagates,
      // so the command is always marked handled.
      namedcommand.setHandled();
    } 
  }
  
  /**
   * Protected so subclasses can supply a different codec set.
   */
  protected void installHandlers(SessionContext context) {
    addListeners(context, defaultHandlers);
  }
  
  protected void bindClasses(SessionContext context) {
    // Each class is resolved on first use and cached in its own static field, and both are bound
    // to this handler.
    context.bind(contextClass == null ? (contextClass = loadClass(strings[4])) : contextClass, this);
    context.bind(sessionClass == null ? (sessionClass = loadClass(strings[5])) : sessionClass, this);
  }
  
  /**
   * Picks a template by what the failure carries. With minimum 8 and details, strings[2] gets 8
   * and the joined requirement texts. With minimum 8 alone, strings[1] gets 8. With only details,
   * strings[0] gets them. With a minimum of 0 or less and no details, strings[3] is returned as
   * stored.
   */
  private String buildErrorMessage(SessionContext context, PasswordComplexityFailure afsex) {
    if (afsex.getMinPasswordLength() > 0 && afsex.hasDetails())
      return (new MessageFormat(getLocalizedString(context, strings[2]))).format(new Object[] {
        new Integer(afsex.getMinPasswordLength()), buildErrorDetails(context, afsex)
      }); 
    if (afsex.getMinPasswordLength() > 0)
      return (new MessageFormat(getLocalizedString(context, strings[1]))).format(new Object[] {
        new Integer(afsex.getMinPasswordLength())
      }); 
    if (afsex.hasDetails())
      return (new MessageFormat(getLocalizedString(context, strings[0]))).format(new Object[] {
        buildErrorDetails(context, afsex)
      }); 
    return strings[3];
  }
  
  /**
   * Appends localized texts in the fixed order uppercase, lowercase, numeric, non-alphanumeric,
   * with strings[12] placed only between entries. For example, uppercase plus numeric gives the
   * uppercase text, the separator, then the numeric text. It returns an empty string when nothing
   * is required.
   */
  private String buildErrorDetails(SessionContext context, PasswordComplexityFailure afsex) {
    StringBuffer detailBuffer = new StringBuffer();
    if (afsex.isUppercaseRequired())
      detailBuffer.append(getLocalizedString(context, strings[13])); 
    if (afsex.isLowercaseRequired())
      detailBuffer.append((detailBuffer.length() > 0) ? strings[12] : "").append(getLocalizedString(context, strings[9]));
    if (afsex.isNumericRequired())
      detailBuffer.append((detailBuffer.length() > 0) ? strings[12] : "").append(getLocalizedString(context, strings[10]));
    if (afsex.isNonAlphaNumericRequired())
      detailBuffer.append((detailBuffer.length() > 0) ? strings[12] : "").append(getLocalizedString(context, strings[11])); 
    return detailBuffer.toString();
  }
  
  /**
   * A missing class is rethrown as NoClassDefFoundError with its cause attached.
   */
  static Class loadClass(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException classnotfoundexception) {
      throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
    } 
  }
  
  private static char[] stringToChars(String s) {
    char ac[] = s.toCharArray();
    if( ac.length == 1 )
      ac[0] ^= 71;
    return ac;
  }
  
  /**
   * XORs each character with one of five keys chosen by index modulo 5, then interns the string.
   */
  private static String decodeString(char ac[]) {
    int i = ac.length;
    for(int j = 0;i > j; j++) {
      char c = ac[j];
      short c1;
      switch(j % 5) {
      case 0:
        c1 = 50;
        break;
      case 1:
        c1 = 90;
        break;
      case 2:
        c1 = 62;
        break;
      case 3:
        c1 = 27;
        break;
      default:
        c1 = 71;
        break;
      }
      ac[j] = (char)(c ^ c1);
    }

    return (new String(ac)).intern();
    }
}
