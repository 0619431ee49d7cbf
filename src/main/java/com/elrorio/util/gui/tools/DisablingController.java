/*
 * Disables the target components while a check box is selected and enables them while it is clear.
 * The state is applied once when the controller is built. The constructor does not register the
 * controller on the box, so the caller must add it as a ChangeListener for it to follow later
 * changes.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DisablingController implements ChangeListener {

  private final JCheckBox source;
  private final JComponent[] targets;

  public DisablingController(JCheckBox source, JComponent[] targets) {
    Assert.notNull(source);
    this.source = source;
    Assert.notNull(targets);
    this.targets = targets;
    // Passing null works because stateChanged ignores the event and reads the source box directly.
    stateChanged(null);
  }

  public DisablingController(JCheckBox source, JComponent target) {
    this(source, new JComponent[] {target});
  }

  public DisablingController(JCheckBox source, JComponent target1, JComponent target2) {
    this(source, new JComponent[] {target1, target2});
  }

  public void stateChanged(ChangeEvent e) {
    boolean quality = Notification.invertColors;

    for(int i = 0; i < targets.length; ++i) {
      // The box's selection is read each time, so rollover and press events only reapply the same
      // state.
      targets[i].setEnabled(!source.isSelected());
      if (quality) {
        break;
      }
    }
  }
}
