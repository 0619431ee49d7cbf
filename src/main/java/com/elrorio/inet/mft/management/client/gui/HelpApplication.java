package com.elrorio.inet.mft.management.client.gui;

import com.incors.plaf.alloy.AlloyLookAndFeel;

import java.net.URL;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;

public final class HelpApplication {

  private static final int keys[] = new int[] { 96, 71, 107, 82, 30 };

  /**
   * The name of the helpset file.
   */
  public static final String helpSetName = decodeString(decodeChars(""));

  /** The property name of the LAF being used. */
  private static final String lafPropertyName =  new String(new char[] { });

  /** The value of the LAF property. */
  private static final String lafPropertyValue =  new String(new char[] { });

  /**
   * An object that contains the name of the look and feel to be used by this
   * application.
   */
  private static final UIManager.LookAndFeelInfo lookAndFeelInfo = new UIManager.LookAndFeelInfo(decodeString(decodeChars("")), decodeString(decodeChars("")));

  /** The help broker object. */
  private final HelpBroker helpBroker;

  static Class helpAppClass;

  /**
   * @param args
   *          command line arguments.
   */
  public static void main(String[] args) {
    try {
      new HelpApplication(helpSetName).run();
    } catch (Exception e) {
      System.out.println(strings[1] + e);
    }
  }

  /**
   * Constructor.
   *
   * @param helpSetName
   *          The name of the helpset to be used.
   */
  public HelpApplication(String helpSetName) throws Exception {
    initUI();
    helpBroker = createHelpBroker(helpSetName);
  }

  /** This method runs the application. */
  public void run() {
    int stopFlag = MainFrame.stopFlag;
    // Show the help window
    helpBroker.setDisplayed(true);
    // wait for the help browser to be closed
    while (helpBroker.isDisplayed()) {
      try {
        Thread.sleep(500);
      } catch (InterruptedException ex) {
        if (stopFlag != 0)
          break;
      }
    }
    // exit
    System.exit(0);
  }

  /**
   * Sets the Alloy look and feel property, enables the look and feel
   * decorated and sets the configured look and feel.
   */
  private void initUI() throws Exception {
    // Configure the Alloy Look and Feel
    AlloyLookAndFeel.setProperty(lafPropertyName, lafPropertyValue);
    // Enable Look and Feel Decorated feature
    JFrame.setDefaultLookAndFeelDecorated(true);
    JDialog.setDefaultLookAndFeelDecorated(true);

    UIManager.setLookAndFeel(lookAndFeelInfo.getClassName());
  }

  /**
   * Creates a new Help broker object with the specified helpset name.
   *
   * @param helpSetName
   *          The name of the helpset to be used.
   * @return The newly created help broker.
   */
  private HelpBroker createHelpBroker(String helpSetName)
      throws HelpSetException {
    Class cl = helpAppClass == null ? (helpAppClass = loadClass(strings[0])) : helpAppClass;
    ClassLoader loader = cl.getClassLoader();
    // Find the HelpSet file.
    URL url = HelpSet.findHelpSet(loader, helpSetName);
    HelpSet helpset = new HelpSet(loader, url);
    return helpset.createHelpBroker();
  }

  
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
      chars[0] ^= 30;
    }

    return chars;
  }

  private static String decodeString(char[] chars) {
    for (int len = chars.length, j = 0; j < len; j++) {
      chars[j] ^= keys[j % keys.length];
    }

    return new String(chars).intern();
  }

  private static final String[] strings = {
      decodeString(decodeChars("")),
      decodeString(decodeChars("")) };


}
