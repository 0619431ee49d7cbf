/*
 * Builds the main window's menu bar with two menus whose items are backed by action objects
 * created once from the frame and its event context. Menu titles and mnemonics come from string
 * resources, and every menu and item is switched to a plain font. Separators split the first menu
 * into groups of related actions.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import java.awt.Font;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

final class MainMenuBar extends JMenuBar {
  private static final String toolsMenuTitle = decodeString(decodeChars(""));
  private static final String fileMnemonicKey = decodeString(decodeChars(""));
  private static final String toolsMnemonicKey = decodeString(decodeChars(""));
  private static final String fileMenuTitle = decodeString(decodeChars(""));
  private final NewDomainAction newDomainAction;
  private final OpenWizardAction openWizardAction;
  private final OpenManagerAction openManagerAction;
  private final ExecuteAllAction executeAllAction;
  private final LoadDomainsAction loadDomainsAction;
  private final ProfileSaveAction profileSaveAction;
  private final ConfigureBindingAction closeAction;
  private final QuitAction quitAction;
  private final ShowDialogAction showDialogAction;
  private final HelpAction helpAction;

  /**
   * All actions are created before either menu is built, because the menu builders read these
   * fields.
   */
  public MainMenuBar(MainFrame frame) {
    super();
    EventContext context = frame.getEventContext();
    newDomainAction = new NewDomainAction(context, frame);
    openWizardAction = new OpenWizardAction(context, frame);
    openManagerAction = new OpenManagerAction(context, frame);
    executeAllAction = new ExecuteAllAction(context, frame);
    loadDomainsAction = new LoadDomainsAction(frame);
    profileSaveAction = new ProfileSaveAction(context, frame);
    closeAction = new ConfigureBindingAction(frame);
    quitAction = new QuitAction(context);
    showDialogAction = new ShowDialogAction(context);
    helpAction = new HelpAction(context);

    // Adding order fixes the menu order on the bar, so the first menu is added before the second.
    add(createFileMenu(context));
    add(createToolsMenu(context));
  }

  /**
   * Items appear in this order with separators between groups; the mnemonic is the first character
   * of the resource string, so an empty resource would make charAt(0) throw.
   */
  private JMenu createFileMenu(EventContext context) {
    JMenuItem item;
    JMenu fileMenu = new JMenu(new StringResource(context, fileMenuTitle).toString());
    fileMenu.setMnemonic(new StringResource(context, fileMnemonicKey).toString().charAt(0));
    // deriveFont(Font.PLAIN) keeps the current family and size and only drops bold styling; the
    // same is done for each item.
    fileMenu.setFont(fileMenu.getFont().deriveFont(Font.PLAIN));
    item = new JMenuItem(newDomainAction);
    item.setFont(item.getFont().deriveFont(Font.PLAIN));
    fileMenu.add(item);
    fileMenu.addSeparator();
    item = new JMenuItem(openWizardAction);
    item.setFont(item.getFont().deriveFont(Font.PLAIN));
    fileMenu.add(item);
    item = new JMenuItem(openManagerAction);
    item.setFont(item.getFont().deriveFont(Font.PLAIN));
    fileMenu.add(item);
    item = new JMenuItem(executeAllAction);
    item.setFont(item.getFont().deriveFont(Font.PLAIN));
    fileMenu.add(item);
    fileMenu.addSeparator();
    item = new JMenuItem(loadDomainsAction);
    item.setFont(item.getFont().deriveFont(Font.PLAIN));
    fileMenu.add(item);
    fileMenu.addSeparator();
    item = new JMenuItem(profileSaveAction);
    item.setFont(item.getFont().deriveFont(Font.PLAIN));
    fileMenu.add(item);
    item = new JMenuItem(closeAction);
    item.setFont(item.getFont().deriveFont(Font.PLAIN));
    fileMenu.add(item);
    fileMenu.addSeparator();
    item = new JMenuItem(quitAction);
    item.setFont(item.getFont().deriveFont(Font.PLAIN));
    fileMenu.add(item);
    return fileMenu;
  }

  /**
   * Same construction as the first menu, with two items and no separators.
   */
  private JMenu createToolsMenu(EventContext context) {
    JMenuItem item;
    JMenu toolsMenu = new JMenu(new StringResource(context, toolsMenuTitle).toString());
    toolsMenu.setMnemonic(new StringResource(context, toolsMnemonicKey).toString().charAt(0));
    toolsMenu.setFont(toolsMenu.getFont().deriveFont(Font.PLAIN));
    item = new JMenuItem(helpAction);
    item.setFont(item.getFont().deriveFont(Font.PLAIN));
    toolsMenu.add(item);
    item = new JMenuItem(showDialogAction);
    item.setFont(item.getFont().deriveFont(Font.PLAIN));
    toolsMenu.add(item);
    return toolsMenu;
  }

  /**
   * A single-character input is XORed with 'H'; any other length is returned unchanged.
   */
  private static char[] decodeChars(final String value) {
    char[] array = value.toCharArray();
    if (array.length == 1) {
      array[0] = (char) (array[0] ^ 'H');
    }
    return array;
  }

  /**
   * Characters are XORed with 20, '\t', 'A', 20, 'H' in turn by index modulo 5.
   */
  private static String decodeString(final char[] array) {
    for (int i = 0, length = array.length; length > i; i++) {
      final int decodeValue;
      switch (i % 5) {
        case 0:
          decodeValue = 20;
          break;
        case 1:
          decodeValue = '\t';
          break;
        case 2:
          decodeValue = 'A';
          break;
        case 3:
          decodeValue = 20;
          break;
        default:
          decodeValue = 'H';
          break;

      }
      array[i] = (char) (array[i] ^ decodeValue);
    }
    return new String(array).intern();
  }
}
