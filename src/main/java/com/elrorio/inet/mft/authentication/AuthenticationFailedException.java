/*
 * Thrown by AuthenticationHandler when its Authentication rejects the supplied name and password.
 */
package com.elrorio.inet.mft.authentication;

class AuthenticationFailedException extends Exception
{
}
