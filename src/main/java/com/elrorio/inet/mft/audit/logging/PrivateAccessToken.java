/*
 * Empty marker whose package-private constructor limits who can call constructors guarded by a
 * token.
 */
package com.elrorio.inet.mft.audit.logging;

class PrivateAccessToken {

    PrivateAccessToken() {
    }

}
