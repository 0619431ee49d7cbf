/*
 * Progress dialog for LongTask, holding a progress bar of 300 by 20 in a centered panel. The bar
 * paints its string, so setTaskName text shows on it, and setTaskProgress moves its value. The
 * window has no owner frame, cannot be resized, is modal and is centered on screen, so
 * setVisible(true) blocks the caller until the dialog is disposed.
 */
package com.elrorio.util.gui.tools;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * <p>Modal dialog that serves as notification a long-running task is
 * being performed and is not interactive.</p>
 */
public class LongTask$Dialog extends JDialog
{

  private static final Dimension BAR_SIZE = new Dimension(300, 20);

  private final JProgressBar bar;

  /**
   * @param title   displayable title
   */
  public LongTask$Dialog(String title, boolean indeterminate)
  {
    super((Frame) null, title);
    bar = createProgressBar(indeterminate);
    setContentPane(createContentPanel());
    // The close button does nothing by itself; the window listener that LongTask adds cancels the
    // task instead, and cancelling disposes the dialog.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    setResizable(false);
    setModal(true);
    this.pack();
    this.setLocationRelativeTo(null);
  }

  public void setTaskName(String name)
  {
    bar.setString(name);
  }

  public void setTaskProgress(int value)
  {
    bar.setValue(value);
  }

  private JProgressBar createProgressBar(boolean indeterminate)
  {
    JProgressBar bar = new JProgressBar();
    bar.setIndeterminate(indeterminate);
    bar.setStringPainted(true);
    bar.setPreferredSize(BAR_SIZE);
    bar.setString("");
    return bar;
  }

  private JPanel createContentPanel()
  {
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    panel.add(bar);
    return panel;
  }
}
