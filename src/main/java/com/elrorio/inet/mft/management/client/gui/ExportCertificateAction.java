/*
 * Exports a certificate for the panel selected in a KeyStorePanel and does nothing when no panel
 * is selected. A dialog asks for a file path. A CsrRequestEvent is then dispatched on the second
 * event context, carrying the issuer name of the first certificate, the key pair and the chosen
 * path. Resources and error reports use the action's own context, while the request goes to
 * eventContext.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.certificates.CertificatePanel;
import com.elrorio.inet.mft.management.client.gui.certificates.KeyStorePanel;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;
import java.security.cert.X509Certificate;

class ExportCertificateAction extends ContextAction
{
   private static final String NAME_KEY = xorDecode(xorChars(""));
   private static final String DESCRIPTION_KEY = xorDecode(xorChars(""));
   private static final String DIALOG_TITLE_KEY = xorDecode(xorChars(""));  

   /**
    * Kept apart from the action's context because the request event is dispatched here and not
    * where the action's resources live.
    */
   private final EventContext eventContext;
   private final KeyStorePanel model;

   public ExportCertificateAction(EventContext context, EventContext eventContext, KeyStorePanel model)
   {
      super(context, NAME_KEY, DESCRIPTION_KEY);
      Assert.notNull(eventContext);
      this.eventContext = eventContext;
      Assert.notNull(model);
      this.model = model;
   }

   public void actionPerformed(ActionEvent e)
   {
      CertificatePanel panel = model.getSelectedPanel();
      if (panel == null)
      {
         return;
      }
      
      FileSelectionPanel fileSelectionPanel = new FileSelectionPanel(context);
      // Built once and reused on every retry, so the panel keeps the path entered before a
      // failure.
      StandardDialog dialog = new StandardDialog(null, new StringResource(context, DIALOG_TITLE_KEY).toString(), fileSelectionPanel, context);
      // the dialog is shown again after a failure until it is canceled
      reshow: while (!runDialog(dialog))
      {
         // These lines sit outside the try, so a failure in them propagates and is not reported
         // through an ErrorEvent.
         KeyPairRecord record = panel.getKeyPairRecord();
         // Element 0 of the record's certificates is the one used, and it is cast to
         // X509Certificate.
         X509Certificate certificate = (X509Certificate)record.getCertificates()[0];
         // X500Principal.getName returns the issuer distinguished name in RFC 2253 form.
         String issuer = certificate.getIssuerX500Principal().getName();
         try
         {
            // A normal return from dispatch ends the action; only a throw leads to another round
            // of the dialog.
            new CsrRequestEvent(eventContext, issuer, record.getKeyPair(), fileSelectionPanel.getPath()).dispatch();
            return;
         }
         catch (Throwable t)
         {
            new ErrorEvent(context, t, true).fire();
            // After reporting the error, control goes back to the loop condition, which shows the
            // same dialog again.
            continue reshow;
         }
      }
   }

   /**
    * Returns true when the user canceled, which is what ends the loop; dispose releases the
    * window's native resources, and the next setVisible(true) recreates them.
    */
   private boolean runDialog(StandardDialog dialog)
   {
      dialog.setVisible(true);
      dialog.dispose();
      return dialog.isCanceled();
   }
   // Single-character values get an extra XOR before decoding.
   private static char[] xorChars(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 100;
      }
      return chars;
   }

   // Reverses the XOR scrambling of a string constant.
   private static String xorDecode(char[] chars) {
      int length = chars.length;

      for(int i = 0; length > i; ++i) {
         char c = chars[i];
         switch(i % 5) {
         case 0:
            c = (char)(c ^ 87);
            break;
         case 1:
            c = (char)(c ^ 111);
            break;
         case 2:
            c = (char)(c ^ 8);
            break;
         case 3:
            c = (char)(c ^ 96);
            break;
         default:
            c = (char)(c ^ 100);
         }

         chars[i] = c;
         length = chars.length;
      }

      return (new String(chars)).intern();
   }
}
