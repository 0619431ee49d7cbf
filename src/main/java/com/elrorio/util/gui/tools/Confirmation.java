/*
 * Shows a JOptionPane confirmation dialog whose title and message are resolved from resource keys
 * through StringResource. It returns true when the user picks the affirmative button. The option
 * set chosen at construction decides which return code counts as yes. A parameter is passed to the
 * message lookup, either the stored one or one given to show. The shorter constructors fall back
 * to a null parameter, the QUESTION message type and YES_NO options.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import javax.swing.JOptionPane;

public class Confirmation {

  /**
   * These alias JOptionPane constants, for the type and options arguments.
   */
  public static final int QUESTION = JOptionPane.QUESTION_MESSAGE;
  public static final int WARNING = JOptionPane.WARNING_MESSAGE;
  public static final int ERROR = JOptionPane.ERROR_MESSAGE;
  public static final int YES_NO = JOptionPane.YES_NO_OPTION;
  public static final int OK_CANCEL = JOptionPane.OK_CANCEL_OPTION;

  private final EventContext context;
  private final String titleKey;
  private final String messageKey;
  private final int type;
  private final int options;
  /**
   * The return code that counts as confirmation, fixed by the options value in the constructor.
   */
  private final int confirmed;
  /**
   * The message parameter used by show() with no arguments; setParameter can replace it between
   * calls.
   */
  private Object parameter;

  public static int dialogCount;

  public Confirmation(EventContext context, String titleKey, String messageKey, Object parameter, int type, int options) {
    this.context = context;
    Assert.notNull(titleKey);
    this.titleKey = titleKey;
    Assert.notNull(messageKey);
    this.messageKey = messageKey;
    this.type = type;
    this.options = options;
    // YES_NO maps to YES_OPTION, and any other options value maps to OK_OPTION.
    confirmed = YES_NO == options ? JOptionPane.YES_OPTION : JOptionPane.OK_OPTION;
    this.parameter = parameter;
  }

  public Confirmation(EventContext context, String titleKey, String messageKey, int type, int options) {
    this(context, titleKey, messageKey, null, type, options);
  }

  public Confirmation(EventContext context, String titleKey, String messageKey, int options) {
    this(context, titleKey, messageKey, QUESTION, options);
  }

  public Confirmation(EventContext context, String titleKey, String messageKey) {
    this(context, titleKey, messageKey, QUESTION, YES_NO);
  }

  public Object getParameter() {
    return parameter;
  }

  public void setParameter(Object parameter) {
    this.parameter = parameter;
  }

  public boolean show(Object[] parameters) {
    // The cast to Object sends the call to show(Object), so this overload does not call itself;
    // the whole array becomes the message parameter.
    return show((Object)parameters);
  }

  public boolean show(Object parameter) {
    // With a null parent, JOptionPane uses a default frame. Closing the dialog returns
    // CLOSED_OPTION, which is never equal to YES_OPTION or OK_OPTION, so it counts as declined.
    int result = JOptionPane.showConfirmDialog(null, getMessage(parameter), getTitle(), options, type);
    return confirmed == result;
  }

  public boolean show() {
    return show(parameter);
  }

  private String getTitle() {
    return new StringResource(context, titleKey).toString();
  }

  private String getMessage(Object parameter) {
    return new StringResource(context, messageKey, parameter).toString();
  }
}
