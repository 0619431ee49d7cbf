package com.elrorio;

/**
 * Synchronizes a local directory with a remote site.
 */
public class SyncClient extends TransferManager {
}
