package com.elrorio.inet;

/**
 * A message of the copy protocol, as its codecs read and its serializers write it.
 */
public interface Command {
}
