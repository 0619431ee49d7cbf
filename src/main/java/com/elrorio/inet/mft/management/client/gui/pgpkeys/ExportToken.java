/*
 * An empty class whose only use here is as a KeyExportException constructor argument.
 */
package com.elrorio.inet.mft.management.client.gui.pgpkeys;

class ExportToken {
}
