package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;

import javax.swing.SwingUtilities;

/**
 * <p>Base class for long-running task for help from blocking
 * the UI from the end user.  Also provides notification of failures with
 * the task as errors are retained.</p>
 */
public abstract class LongTask extends AbstractTask
{

  public static boolean verbose;

  protected final LongTask$Dialog dialog;
  protected Throwable error;

  /**
   * @param dialog  dialog
   */
  protected LongTask(LongTask$Dialog dialog)
  {
    Assert.notNull(dialog);
    this.dialog = dialog;
    this.dialog.addWindowListener(new LongTask$1(this));
  }

  protected LongTask(String dialogTitle, boolean indeterminateProgress)
  {
    this(new LongTask$Dialog(dialogTitle, indeterminateProgress));
  }

  public LongTask$Dialog getDialog()
  {
    return dialog;
  }

  protected void start()
  {
    new Thread(this).start();
    waitUntilStarted();
    dialog.setVisible(true);
  }

  public void cancel()
  {
    super.cancel();
    disposeDialog();
  }

  protected void onStart()
  {
    boolean invert = Notification.invertColors;
    error = null;
    while (!dialog.isVisible() && canceled.isFalse())
    {
      try
      {
        Thread.sleep(500L);
      } catch (InterruptedException ie)
      {
        if (invert)
        {
          break;
        }
      }
    }
  }

  protected void onError(Throwable error)
  {
    this.error = error;
  }

  protected void onDone()
  {
    super.onDone();
    disposeDialog();
  }

  /**
   * @param taskName  valid task name
   */
  protected void updateDialogTask(String taskName)
  {
    SwingUtilities.invokeLater(new LongTask$2(this, taskName));
  }

  /**
   * @param value   dialog progress to be updated
   */
  protected void updateDialogProgress(final int value)
  {
    SwingUtilities.invokeLater(new LongTask$3(this, value));
  }

  protected void assertSuccess() throws Throwable
  {
    if (error != null)
    {
      throw error;
    }
  }

  protected void disposeDialog()
  {
    // hides and disposes the dialog on the event dispatch thread
    SwingUtilities.invokeLater(new LongTask$4(this));
  }

}
