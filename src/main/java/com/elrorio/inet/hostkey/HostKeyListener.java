/*
 * Callback that KnownHosts consults before storing a new key; addKey then reads the check's
 * accepted flag.
 */
package com.elrorio.inet.hostkey;

public interface HostKeyListener {
    void checkHostKey(HostKeyCheck check);
}
