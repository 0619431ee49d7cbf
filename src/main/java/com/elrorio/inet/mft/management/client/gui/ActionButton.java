/*
 * Swing button whose action is an ExportCertificateAction built from both event contexts and a key
 * store panel; construction also creates a CertificateRequestHandler on the second context and
 * keeps no reference to it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.certificates.KeyStorePanel;
import com.elrorio.util.event.EventContext;

import javax.swing.JButton;

public class ActionButton extends JButton {
    public ActionButton(EventContext eventContext, EventContext eventContext1, KeyStorePanel keyStorePanel) {
        super(new ExportCertificateAction(eventContext, eventContext1, keyStorePanel));
        new CertificateRequestHandler(eventContext1);
    }

    public static int instanceCount;
}
