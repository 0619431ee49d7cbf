/*
 * Checked exception thrown when a new password breaks a length or character-class rule, carrying
 * the reason.
 */
package com.elrorio.inet.mft.management.descriptors;

public final class PasswordServiceDescriptor$BadPasswordException extends Exception{

  public PasswordServiceDescriptor$BadPasswordException(){
    super();
  }

  public PasswordServiceDescriptor$BadPasswordException( String s ){
    super(s);
  }
}
