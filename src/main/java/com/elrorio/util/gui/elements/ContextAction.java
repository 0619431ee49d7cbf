/*
 * An abstract Swing action tied to an EventContext. Its constructor resolves a display name and a
 * mnemonic through StringResource with that context and stores them as action values, under keys
 * held in ACTION_KEYS. Subclasses can add a keyboard shortcut with setAccelerator, which stores a
 * KeyStroke under another of those keys. The keys are built when the class loads by XORing each
 * character with a key chosen by its position.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public abstract class ContextAction extends AbstractAction {

  /**
   * Used for the resource lookups in the constructor and kept for subclasses, which need it when
   * the action runs.
   */
  protected final EventContext context;
  public static int activeCount;
  private static final String[] ACTION_KEYS = {xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars(""))};

  protected ContextAction(EventContext context, String nameKey, String mnemonicKey) {
    super();
    int count = ContextAction.activeCount;
    // The context is checked with Assert.notNull before it is stored and used for the lookups
    // below.
    Assert.notNull(context);
    this.context = context;
    putValue(ACTION_KEYS[2], new StringResource(this.context, nameKey).toString());
    // The mnemonic is the first character of the resolved string, boxed as an Integer holding its
    // char code. If the resolved string is empty, charAt(0) throws
    // StringIndexOutOfBoundsException.
    putValue(ACTION_KEYS[1], new Integer(new StringResource(this.context, mnemonicKey).toString().charAt(0)));
    if (count != 0) {
      int handled = Event.handledCount;
      handled++;
      Event.handledCount = handled;
    }
  }

  /**
   * KeyStroke.getKeyStroke turns keyCode and modifiers into a shared KeyStroke, which is stored
   * under the first action key.
   */
  protected void setAccelerator(int keyCode, int modifiers) {
    putValue(ACTION_KEYS[0], KeyStroke.getKeyStroke(keyCode, modifiers));
  }

  /**
   * A one-character input gets an extra XOR with 34 before xorDecode applies its own position
   * keys.
   */
  private static char[] xorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char)(chars[0] ^ 34);
    }

    return chars;
  }

  /**
   * XORs each character in place with the key for its index modulo 5 and returns the interned
   * result.
   */
  private static String xorDecode(char[] array) {
    for(int i = 0, size = array.length; i < size; ++i) {
      switch (i % 5) {
        case 0:
          array[i] = (char)(array[i] ^ 57);
          break;
        case 1:
          array[i] = (char)(array[i] ^ 83);
          break;
        case 2:
          array[i] = (char)(array[i] ^ 114);
          break;
        case 3:
          array[i] = (char)(array[i] ^ 27);
          break;
        case 4:
          array[i] = (char)(array[i] ^ 34);
          break;
        default:
          array[i] = (char)(array[i] ^ 34);
          break;
      }
    }

    return new String(array).intern();
  }
}
