/*
 * Holds a failover setup: the ManagerConfiguration to reach, an optional substitution string and
 * an enabled flag. The full constructor passes values through the setters, so it rejects a null
 * ManagerConfiguration, while the no-argument constructor does not. equals compares the flag and
 * the substitution directly. It compares the managers only by host and port binding through
 * isSameBinding, so password, timeout and debug play no part.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.Assert;

public class FailoverServiceConfiguration {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private ManagerConfiguration managerConfiguration;
    private String               substitution;
    private boolean              enabled;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public FailoverServiceConfiguration(ManagerConfiguration managerConfiguration, String substitution,
            boolean enabled) {
        setManagerConfiguration(managerConfiguration);
        setSubstitution(substitution);
        setEnabled(enabled);
    }

    public FailoverServiceConfiguration() { }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public ManagerConfiguration getManagerConfiguration() {
        return managerConfiguration;
    }

    public void setManagerConfiguration(ManagerConfiguration managerConfiguration) {
        Assert.notNull(managerConfiguration);
        this.managerConfiguration = managerConfiguration;
    }

    public String getSubstitution() {
        return substitution;
    }

    public void setSubstitution(String substitution) {
        // No null check: null is a valid substitution, and equals treats two nulls as equal.
        this.substitution = substitution;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        FailoverServiceConfiguration configuration = (FailoverServiceConfiguration) o;

        if (enabled != configuration.enabled) { return false; }
        if (substitution != null ? !substitution.equals(configuration.substitution)
                                 : configuration.substitution != null) {
            return false;
        }
        // Two configurations whose managers resolve to the same binding compare equal here even if
        // their passwords or timeouts differ.
        if (!managerConfiguration.isSameBinding(configuration.managerConfiguration)) { return false; }

        return true;
    }

}
