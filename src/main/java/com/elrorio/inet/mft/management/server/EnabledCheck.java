/*
 * Declares a single yes-or-no query for whether an implementer is enabled.
 */
package com.elrorio.inet.mft.management.server;

interface EnabledCheck {
    public boolean isEnabled();
}
