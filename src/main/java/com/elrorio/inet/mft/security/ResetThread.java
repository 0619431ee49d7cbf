/*
 * Thread whose run method calls PasswordPolicyManager.runExpiryCheck with the manager given to its
 * constructor, then returns.
 */
package com.elrorio.inet.mft.security;

class ResetThread extends Thread {

    private final PasswordPolicyManager owner;

    ResetThread(PasswordPolicyManager owner) {
        super();
        this.owner = owner;
    }

    public void run() {
        PasswordPolicyManager.runExpiryCheck(owner);
    }

}
