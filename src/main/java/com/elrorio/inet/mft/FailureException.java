/*
 * OperationException subtype with no state, usable with AuthenticationEvent.setFailure.
 */
package com.elrorio.inet.mft;

public class FailureException extends OperationException {
}
