package com.elrorio.inet.mft.audit.reporting.metricses;

public class NamedEntry implements Comparable {

    private final String name;
    private long value;

    public NamedEntry(String name, long value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public long getValue() {
        return value;
    }

    public void increment() {
        value++;
    }

    public int compareTo(Object other) {
        long otherValue = ((NamedEntry) other).value;
        return value < otherValue ? -1 : (value == otherValue ? 0 : 1);
    }
}
