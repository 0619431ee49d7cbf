package com.elrorio;

import java.util.Hashtable;

/**
 * Reads command-line arguments given as pairs of an option and its value.
 */
public class ArgumentParser {

    private final String[] args;

    public ArgumentParser(String[] args) {
        this.args = args;
    }

    /**
     * @return the value of each option, by option
     * @throws ClientException if the last option lacks its value
     */
    public Hashtable parse() throws ClientException {
        Hashtable values = new Hashtable();
        for (int i = 0; i < args.length; i += 2) {
            if (i + 1 == args.length) {
                throw new ClientException(args[i]);
            }
            values.put(args[i], args[i + 1]);
        }
        return values;
    }
}
