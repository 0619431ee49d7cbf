/*
 * Implements TransferListener with an empty body for each of its callbacks, so a subclass can
 * override only the ones it needs.
 */
package com.elrorio;

public class SyncAdapter implements TransferListener
{
    public void onConnection(UserIdentity userIdentity)
    {
        // no-op
    }

    public void transfer(SyncEvent fileEntry)
    {
        // no-op
    }

    public void onError(HostAddress hostAddress)
    {
        // no-op
    }

    public void onProgress(KeyRecord keyRecord)
    {
        // no-op
    }

    public void onValue(IntValue intValue)
    {
        // no-op
    }
}
