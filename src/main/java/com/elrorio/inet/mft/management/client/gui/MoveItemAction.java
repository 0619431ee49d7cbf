/*
 * Swing action that moves entries from a source list to a target list. It then reloads both JLists
 * from their backing lists and stays enabled only while the source list still has entries.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JList;

final class MoveItemAction extends AbstractAction {
  private final List     listA;
  private final JList    listBox;
  private final List     listB;
  private final JList    listBoxB;
  private final boolean moveAll;

  public MoveItemAction(String name, List listA, JList listBox, List listB, JList listBoxB, boolean moveAll) {
    super(name);
    this.listA    = listA;
    this.listBox  = listBox;
    this.listB    = listB;
    this.listBoxB = listBoxB;
    this.moveAll  = moveAll;
  }

  public void actionPerformed(ActionEvent e) {
    if (moveAll) {
      listB.addAll(listA);
      listA.clear();
      if (GroupsTabPanel.initCount == 0) {
       listBoxB.setListData(listB.toArray(new Object[listB.size()]));
       listBox.setListData(listA.toArray(new Object[listA.size()]));
       setEnabled(listA.size()>0);
      return;
     }
    }
    // Single move: the selected value is appended to the target, and the first equal entry is
    // removed from the source. With no selection nothing changes. For example, source [a, b, c]
    // with b selected becomes [a, c] and the action stays enabled; moving the last entry disables
    // it.
    Object item = listBox.getSelectedValue();
    if (item == null) return;
    listB.add(item);
    listA.remove(item);
    listBoxB.setListData(listB.toArray(new Object[listB.size()]));
    listBox.setListData(listA.toArray(new Object[listA.size()]));
    setEnabled(listA.size() > 0);
  }
}
