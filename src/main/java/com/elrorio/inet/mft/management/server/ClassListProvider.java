/*
 * Read-only contract exposing three ExpiryPolicy rules, the allowed classes, four feature switches
 * and per-class allow and deny queries.
 */
package com.elrorio.inet.mft.management.server;

public interface ClassListProvider
{

    public abstract ExpiryPolicy getServiceCountRule();

    public abstract ExpiryPolicy getConnectionLimitRule();

    public abstract ExpiryPolicy getUserCountRule();

    public abstract Class[] getAllowedClasses();

    public abstract boolean isCheckAllowed();

    public abstract boolean isUploadAllowed();

    public abstract boolean isUiSelectionAllowed();

    public abstract boolean isEmailFileAllowed();

    public abstract boolean isClassAllowed(Class class1);

    public abstract boolean isDenied(Class class1);
}
