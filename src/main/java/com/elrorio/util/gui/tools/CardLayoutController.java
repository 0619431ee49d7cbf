/*
 * Switches a CardLayout to the card named by the item of an ItemEvent. The layout and its
 * container are passed in, or taken from a panel.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;

public class CardLayoutController implements ItemListener {

  private final CardLayout layout;
  private final Container container;

  public CardLayoutController(CardLayout layout, Container container) {
    Assert.notNull(layout);
    this.layout = layout;
    Assert.notNull(container);
    this.container = container;
  }

  public CardLayoutController(JPanel container) {
    // The panel must already use a CardLayout; otherwise this cast throws ClassCastException.
    this((CardLayout)container.getLayout(), container);
  }

  public void itemStateChanged(ItemEvent e) {
    // Runs for both DESELECTED and SELECTED events. If the item's toString names no card,
    // CardLayout.show leaves the current card in place.
    layout.show(container, e.getItem().toString());
  }
}
