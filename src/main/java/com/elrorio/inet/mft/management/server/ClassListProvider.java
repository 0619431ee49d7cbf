package com.elrorio.inet.mft.management.server;

public interface ClassListProvider
{

    public abstract ExpiryPolicy getFirstPolicy();

    public abstract ExpiryPolicy getSecondPolicy();

    public abstract ExpiryPolicy getThirdPolicy();

    public abstract Class[] getClasses();

    public abstract boolean isFirstFlag();

    public abstract boolean isSecondFlag();

    public abstract boolean isThirdFlag();

    public abstract boolean isFourthFlag();

    public abstract boolean isAllowed(Class class1);

    public abstract boolean isDenied(Class class1);
}
