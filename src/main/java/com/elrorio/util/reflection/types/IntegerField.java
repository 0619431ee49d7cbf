package com.elrorio.util.reflection.types;

import com.elrorio.util.reflection.FieldType;

public class IntegerField implements FieldType {
    /**
     * default value of step
     */
    private static final int DEFAULT_STEP_VALUE = 10;

    /**
     * default value for field
     */
    private final int defaultValue;

    /**
     * min value for field
     */
    private final int minValue;

    /**
     * max value for field
     */
    private final int maxValue;

    /**
     * step value
     */
    private final int stepValue;

    public static int integerCount;

    public IntegerField() {
        this(0);
    }

    public IntegerField(int defaultValue) {
        this(defaultValue, Integer.MIN_VALUE, Integer.MAX_VALUE, DEFAULT_STEP_VALUE);
    }

    public IntegerField(int defaultValue, int minValue, int maxValue, int stepValue) {
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.stepValue = stepValue;
    }

    /**
     * @return default value for field
     */
    public int getDefaultValue() {
        return defaultValue;
    }

    /**
     * @return min value
     */
    public int getMinValue() {
        return minValue;
    }

    /**
     * @return max value
     */
    public int getMaxValue() {
        return maxValue;
    }

    /**
     * @return step value
     */
    public int getStepValue() {
        return stepValue;
    }
}
