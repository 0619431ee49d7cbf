/*
 * A tree node and tab for the services area. Its label comes from a resource key, it shares one
 * icon loaded from the classpath, and it offers a popup menu of four actions that each act on the
 * owning DomainTabRegistry. The icon is resolved once during class initialization, through the
 * class loader of a class loaded by name.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.DomainTabRegistry;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.resources.StringResource;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

final class ServiceTreeItem extends AbstractTabPanel implements PopupMenuOwner, TreeItem {

  /**
   * The owner must be non-null because every menu action receives it. The label's title is this
   * item's toString, and its text comes from a resource key.
   */
  public ServiceTreeItem(EventContext context, DomainTabRegistry owner) {
    super(context, nodeKey);
    Assert.notNull(owner);
    this.owner = owner;
    addLabel(toString(), new StringResource(this.context, textKey).toString());
    finish();
  }

  /**
   * Builds a new menu on each call, so the actions always use the current owner. Every item is set
   * to a plain font, and a separator follows the new-domain item. The menu appears at the given
   * coordinates relative to the invoker.
   */
  public void showMenu(Component pInvoker, int pX, int pY) {
    JPopupMenu menu = new JPopupMenu();
    JMenuItem newDomain = new JMenuItem(new NewDomainAction(context, owner));
    newDomain.setFont(newDomain.getFont().deriveFont(Font.PLAIN));
    menu.add(newDomain);
    menu.addSeparator();
    JMenuItem openWizard = new JMenuItem(new OpenWizardAction(context, owner));
    openWizard.setFont(openWizard.getFont().deriveFont(Font.PLAIN));
    menu.add(openWizard);
    JMenuItem openManager = new JMenuItem(new OpenManagerAction(context, owner));
    openManager.setFont(openManager.getFont().deriveFont(Font.PLAIN));
    menu.add(openManager);
    JMenuItem executeAll = new JMenuItem(new ExecuteAllAction(context, owner));
    executeAll.setFont(executeAll.getFont().deriveFont(Font.PLAIN));
    menu.add(executeAll);
    menu.show(pInvoker, pX, pY);
  }

  /**
   * Returns toString, so the tree text matches the label title set in the constructor.
   */
  public String getText() {
    return toString();
  }

  public Icon getIcon() {
    return icon;
  }

  private final DomainTabRegistry owner;

  /* class whose class loader provides the icon, loaded on first use */
  static Class resourceClass;

  static Class loadClass(String pClassName) {
    try {
      return Class.forName(pClassName);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  private static final String nodeKey = xorToString(xorChars(""));
  private static final String textKey = xorToString(xorChars(""));
  private static final String iconPath = xorToString(xorChars(""));
  /**
   * Static fields are initialized in textual order, so iconPath is already set here. A missing
   * class fails class initialization with NoClassDefFoundError.
   */
  private static final Icon icon = new ImageIcon(
    (resourceClass == null ? (resourceClass = loadClass(xorToString(xorChars("")))) : resourceClass).getClassLoader().getResource(iconPath), "");

  /**
   * Only a one-character array is changed, by XOR with 18.
   */
  private static char[] xorChars(String pStr) {
    char[] chars = pStr.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 18;
    return chars;
  }

  /**
   * Applies XOR keys 109, 29, 65, 107 and 18 in place, chosen by index modulo 5, then interns the
   * result.
   */
  private static String xorToString(char[] pChars) {
    int numChars = pChars.length;
    char[] chars = pChars;
    for (int i = 0; i < numChars; ++i) {
      switch (i % 5) {
        case 0:
          chars[i] ^= 109;
          break;
        case 1:
          chars[i] ^= 29;
          break;
        case 2:
          chars[i] ^= 65;
          break;
        case 3:
          chars[i] ^= 107;
          break;
        default:
          chars[i] ^= 18;
      }
    }
    return new String(chars).intern();
  }
}
