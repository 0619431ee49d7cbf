/*
 * Message-less checked exception thrown when a new password appears in recent history.
 */
package com.elrorio.inet.mft.management.descriptors;

public final class PasswordServiceDescriptor$PasswordRepeatedException extends Exception{}
