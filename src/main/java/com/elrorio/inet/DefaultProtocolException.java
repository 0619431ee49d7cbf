/*
 * Exception type extending ChainedException with no members of its own.
 */
package com.elrorio.inet;

public class DefaultProtocolException extends ChainedException {}
