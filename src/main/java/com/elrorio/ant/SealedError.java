package com.elrorio.ant;

final class SealedError extends Error {
    /**
     * Private constructor to prevent this error from
     * being subclassed or instantiated freely.
     */
    private SealedError() {
    }
}
