/*
 * A checked exception; its package-visible constructor takes a message plus an ExportToken and
 * keeps only the message.
 */
package com.elrorio.inet.mft.management.client.gui.pgpkeys;

class KeyExportException extends Exception {


    private KeyExportException(String message) {
        super(message);
    }


    KeyExportException(String message, ExportToken token) {
        this(message);
    }
}
