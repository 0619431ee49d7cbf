/*
 * A JSpinner over Long values whose model wraps around at its bounds. Stepping past the maximum
 * gives the minimum, and stepping below the minimum gives the maximum. Values are stored as Long,
 * so the int accessors narrow them. Each constructor installs a NumberEditor with the "0" decimal
 * pattern, which shows whole numbers.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.event.Event;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class IntegerSpinner extends JSpinner {

  private static final int DEFAULT_STEP = 1;
  public static boolean enabled;

  public IntegerSpinner(long min, long max) {
    this(min, max, 1);
  }

  /**
   * The spinner starts at min, because min is passed as both the value and the lower bound.
   */
  public IntegerSpinner(long min, long max, long step) {
    super(new RolloverNumberModel(
      new Long(min),
      new Long(min),
      new Long(max),
      new Long(step)
    ));
    setEditor(new NumberEditor(this, "0"));
  }

  public IntegerSpinner(long min, long max, long step, long value) {
    super(new RolloverNumberModel(
      new Long(value),
      new Long(min),
      new Long(max),
      new Long(step)
    ));

    int count = ContextAction.activeCount;
    setEditor(new NumberEditor(this, "0"));

    if (Event.handledCount != 0) {
      count++;
      ContextAction.activeCount = count;
    }

  }

  /**
   * Narrows with Long.intValue, so a value outside the int range keeps only its low 32 bits.
   */
  public int getIntValue() {
    return ((Long)getValue()).intValue();
  }

  public void setIntValue(int i) {
    setValue(new Long(i));
  }

  public long getLongValue() {
    return ((Long)getValue()).longValue();
  }

  public void setLongValue(long l) {
    setValue(new Long(l));
  }

  /**
   * The cast assumes the editor is still the NumberEditor installed by a constructor; if another
   * editor is set later, it throws ClassCastException.
   */
  public void setColumns(int columns) {
    ((NumberEditor)getEditor()).getTextField().setColumns(columns);
  }


  public static class RolloverNumberModel extends SpinnerNumberModel {

    public RolloverNumberModel(Long value, Long minimum, Long maximum, Long stepSize) {
      super(value, minimum, maximum, stepSize);
    }

    /**
     * SpinnerNumberModel returns null when the next step would pass the maximum, and that null is
     * replaced by the minimum. With min 0, max 10, step 3 and value 9, the next value is 0 rather
     * than 12.
     */
    public Object getNextValue() {
      Object value = super.getNextValue();
      return null == value ? getMinimum() : value;
    }

    /**
     * Mirror case: with the same bounds and value 1, the previous value is 10 rather than -2.
     */
    public Object getPreviousValue() {
      Object value = super.getPreviousValue();
      return null == value ? getMaximum() : value;
    }
  }
}
