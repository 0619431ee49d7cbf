package com.elrorio;

/**
 * Thrown when a setting of a transfer is given a value out of its range.
 */
public class ConfigException extends RuntimeException {

    /**
     * @param source the object whose setting was refused
     * @param message what was refused
     */
    public ConfigException(Object source, String message) {
        super(message);
    }
}
