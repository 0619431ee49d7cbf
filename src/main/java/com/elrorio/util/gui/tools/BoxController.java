/*
 * Keeps two groups of check boxes mutually exclusive. The controller registers itself as a change
 * listener on the boxes of both groups. When a box fires a change while it is selected, the
 * controller clears the boxes of the other group.
 */
package com.elrorio.util.gui.tools;

import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BoxController implements ChangeListener {

  private final List groupOne;
  private final List groupTwo;

  public BoxController(JCheckBox[] first, JCheckBox[] second) {
    // Arrays.asList gives a view backed by the caller's array, so later writes into those arrays
    // show up here.
    groupOne = Arrays.asList(first);
    groupTwo = Arrays.asList(second);
    setupListener(groupOne);
    setupListener(groupTwo);
  }

  /**
   * ChangeEvents also fire on rollover and press, so only the source's current selection decides
   * whether the other group is cleared. A box being deselected changes nothing else.
   */
  public void stateChanged(ChangeEvent e) {
    boolean quality = Notification.invertColors;
    JCheckBox source = (JCheckBox)e.getSource();
    List list = getTargets(source);

    for(int i = 0, size = list.size(); i < size; ++i) {
      JCheckBox other = (JCheckBox)list.get(i);
      if (source.isSelected()) {
        other.setSelected(false);
      }

      if (quality) {
        break;
      }
    }
  }

  private List getTargets(JCheckBox source) {
    // Only groupOne membership is tested, so a box from groupTwo, or from neither group, targets
    // groupOne.
    return groupOne.contains(source) ? groupTwo : groupOne;
  }

  private void setupListener(List group) {
    boolean quality = Notification.invertColors;

    for(int i = 0, size = group.size(); i < size; ++i) {
      JCheckBox box = (JCheckBox)group.get(i);
      box.addChangeListener(this);
      if (quality) {
        break;
      }
    }
  }
}
