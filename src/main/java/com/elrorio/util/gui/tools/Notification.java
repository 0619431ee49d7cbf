package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import javax.swing.JOptionPane;

/**
 * <p>Shows a message dialog whose title and message are taken from
 * string resources.</p>
 */
public class Notification
{

  public static final int ERROR = JOptionPane.ERROR_MESSAGE;
  public static final int WARNING = JOptionPane.WARNING_MESSAGE;
  public static final int INFO = JOptionPane.INFORMATION_MESSAGE;
  public static final int PLAIN = JOptionPane.PLAIN_MESSAGE;

  private final EventContext context;
  private final String titleKey;
  private final String messageKey;
  private final int type;
  private Object parameter;
  public static boolean invertColors;

  /**
   * @param context     event context
   * @param titleKey    title resource
   * @param messageKey    message resource
   * @param type        message type
   * @param parameter    optional parameter used for formatting message
   */
  public Notification(EventContext context, String titleKey, String messageKey, Object parameter, int type)
  {
    this.context = context;
    Assert.notNull(titleKey);
    this.titleKey = titleKey;
    Assert.notNull(messageKey);
    this.messageKey = messageKey;
    this.type = type;
    this.parameter = parameter;
  }

  /**
   * @param context     event context
   * @param titleKey    title resource
   * @param messageKey    message resource
   * @param type    message type
   */
  public Notification(EventContext context, String titleKey, String messageKey, int type)
  {
    this(context, titleKey, messageKey, null, type);
  }

  /**
   * @param context   event context
   * @param titleKey    title resource
   * @param messageKey    message resource
   */
  public Notification(EventContext context, String titleKey, String messageKey)
  {
    this(context, titleKey, messageKey, ERROR);
  }

  public Object getParameter()
  {
    return parameter;
  }

  public void setParameter(Object parameter)
  {
    this.parameter = parameter;
  }

  /**
   * @param parameters   array of parameters used for formatting message
   */
  public void show(Object[] parameters)
  {
    show((Object) parameters);
  }

  /**
   * @param parameter   parameter used for formatting message
   */
  public void show(Object parameter)
  {
    JOptionPane.showMessageDialog(null, getMessage(parameter), getTitle(), type);
  }

  public void show()
  {
    show(parameter);
  }

  private String getTitle()
  {
    return new StringResource(context, titleKey).toString();
  }

  private String getMessage(Object parameter)
  {
    return new StringResource(context, messageKey, parameter).toString();
  }
}
