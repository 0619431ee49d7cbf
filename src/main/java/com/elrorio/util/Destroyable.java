package com.elrorio.util;

/**
 * An object that holds resources or bindings which it releases when destroyed.
 */
public interface Destroyable {
    void destroy();
}
