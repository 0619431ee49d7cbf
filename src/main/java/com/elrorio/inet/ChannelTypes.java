/*
 * Holds channel type names as shared string constants, used wherever a channel type string is
 * compared or sent.
 */
package com.elrorio.inet;

public interface ChannelTypes {

  String SESSION = "session";
  String EMPTY_A = "";
  String FORWARDED_TCPIP = "forwarded-tcpip";
  String EMPTY_B = "";
}
