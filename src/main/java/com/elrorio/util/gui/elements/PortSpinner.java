/*
 * An IntegerSpinner with step 1 whose default range is 0 to 65535; the initial value can be given
 * separately.
 */
package com.elrorio.util.gui.elements;

public final class PortSpinner extends IntegerSpinner {

  public static final int MIN_VALUE = 0;
  public static final int MAX_VALUE = 65535;

  /**
   * super(min, max) starts the spinner at min, and setIntValue then moves it to value.
   */
  public PortSpinner(long min, long max, int value) {
    super(min, max);
    setIntValue(value);
  }

  public PortSpinner(int min, int max) {
    this(min, max, min);
  }

  public PortSpinner() {
    this(MIN_VALUE, MAX_VALUE);
  }
}
