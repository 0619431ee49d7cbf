package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

/**
 * <p>
 * Action that loads the bytes of a file chosen by the user.
 * </p>
 */
public class LoadDataAction extends AbstractAction {

  private final LoadDataAction$DataHolder dataHolder;
  private final JFileChooser chooser;
  private final Notification notification;

  /**
   * @param context         event context
   * @param titleKey        button title resource key
   * @param dataHolder      data holder
   * @param chooser         file chooser
   * @param notification    error notification
   */
  public LoadDataAction(EventContext context, String titleKey, LoadDataAction$DataHolder dataHolder, JFileChooser chooser, Notification notification) {
    super(new StringResource(context, titleKey).toString());
    Assert.notNull(dataHolder);
    this.dataHolder = dataHolder;
    Assert.notNull(chooser);
    this.chooser = chooser;
    Assert.notNull(notification);
    this.notification = notification;
  }

  /**
   * Loads the chosen file and passes its data to the data holder
   */
  public void actionPerformed(ActionEvent e) {
    try {
      String path = getFilePath();
      if (path == null) {
        return;
      }
      byte[] data = loadData(path);
      dataHolder.setData(data);
    } catch (Throwable t) {
      showErrorMessage();
    }
  }

  /**
   * @return absolute path of selected file
   */
  protected String getFilePath() {
    return (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) ?
      chooser.getSelectedFile().getAbsolutePath() : null;
  }

  /**
   * @param path    file path
   * @return  retrieved data
   * @throws IOException
   */
  protected byte[] loadData(String path) throws IOException {
    FileInputStream in = new FileInputStream(path);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      IOTools.copy(in, out);
      return out.toByteArray();
    } finally {
      IOTools.close(in);
    }
  }

  /**
   * Displays error message
   */
  protected void showErrorMessage() {
    notification.show();
  }

}
