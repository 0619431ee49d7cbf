package com.elrorio.inet;

/**
 * Provides a pair of Compressor instances.
 */
public interface StreamPair {

    Compressor getInput();
    
    Compressor getOutput();
}
