/*
 * Form panel that collects a server host, port and password for a login, with its title, labels
 * and messages taken from context string resources under static keys. The constructor creates the
 * widgets, sets the label texts, lays out the rows and then fills in the initial values. isCorrect
 * checks that the host and password are filled in; on failure it shows a notification and moves
 * focus to the field at fault. The getters read the current widget values, and toString supplies
 * the panel title.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

class ServerLoginPanel extends StandardPanel implements Verifiable
{

   private static final String titleKey;
   private static final String hostLabelKey;
   private static final String portLabelKey;
   private static final String passwordLabelKey;

   private static final String errorTitleKey;
   private static final String hostRequiredMessage;
   private static final String passwordRequiredMessage;

   /**
    * Width, in columns, of the host and password fields.
    */
   private static final int columnCount = 15;

   private final EventContext context;
   private final JLabel hostLabel;
   private final JTextField hostField;
   private final JLabel portLabel;
   private final PortSpinner portSpinner;
   private final JLabel passwordLabel;
   private final JPasswordField passwordField;

   public ServerLoginPanel(EventContext context, String hostText, int port,
                           String password, boolean disableServerField) {
      Assert.notNull(context);
      this.context = context;

      hostLabel = new MarkedLabel();
      hostField = new JTextField(columnCount);
      portLabel = new JLabel();
      // Limits the port to 1 through 65535, the valid TCP port range without 0.
      portSpinner = new PortSpinner(1, 65535);
      passwordLabel = new MarkedLabel();
      passwordField = new JPasswordField(columnCount);

      setLabelTexts();
      layoutFields(disableServerField);

      // The values are set whether or not disableServerField is true, so getHost and getPort still
      // return the values passed in when their rows are not shown.
      hostField.setText(hostText);
      portSpinner.setIntValue(port);
      passwordField.setText(password);
   }

   public String getHost() {
      // Surrounding whitespace is removed, so " host " comes back as "host".
      return hostField.getText().trim();
   }

   public int getPort() {
      return portSpinner.getIntValue();
   }

   public String getPassword() {
      // Builds a new String from the password field's characters on each call.
      return new String(passwordField.getPassword());
   }

   public boolean isCorrect() {
      try {
         // The host is checked before the password, so when both are empty only the host message
         // appears and focus goes to the host field. The host check runs even when the host row is
         // hidden, so the host passed to the constructor must pass it.
         UIAssert.notEmpty(hostField, hostRequiredMessage);
         UIAssert.notEmpty(passwordField, passwordRequiredMessage);
         return true;
      }
      catch(VerificationException e) {
         // The error title key and the message from the failed check are shown in one
         // notification.
         new Notification(context, errorTitleKey, e.getMessage()).show();
         e.getComponent().requestFocus();
         return false;
      }
   }

   public String toString() {
      return new StringResource(context, titleKey).toString();
   }

   private void setLabelTexts() {
      hostLabel.setText(new StringResource(context, hostLabelKey).toString());
      portLabel.setText(new StringResource(context, portLabelKey).toString());
      passwordLabel.setText(new StringResource(context, passwordLabelKey).toString());
   }

   private void layoutFields(boolean disableServerField) {
      // When disabled, the host and port rows are never added, but their widgets still exist and
      // keep their values.
      if(!disableServerField) {
         addTextField(hostLabel, hostField);
         addSpinner(portLabel, portSpinner);
      }
      addTextField(passwordLabel, passwordField);
      // Called once, after the last row has been added.
      finish();
   }

   /**
    * Resolves every resource key when the class loads, before any panel is built.
    */
   static
   {
      titleKey = unscramble(toCharArrayKeyed(""));
      hostLabelKey = unscramble(toCharArrayKeyed(""));
      portLabelKey = unscramble(toCharArrayKeyed(""));
      passwordLabelKey = unscramble(toCharArrayKeyed(""));
      errorTitleKey = unscramble(toCharArrayKeyed(""));
      hostRequiredMessage = unscramble(toCharArrayKeyed(""));
      passwordRequiredMessage = unscramble(toCharArrayKeyed(""));
   }

   private static char[] toCharArrayKeyed(String s)
   {
      char[] ac = s.toCharArray();
      // Only single-character input gets this extra XOR; other lengths pass through unchanged.
      if(ac.length == 1)
         ac[0] ^= 8;
      return ac;
   }

   // Decodes a string scrambled with a repeating five-value XOR key.
   private static String unscramble(char ac[])
   {
      for(int i = 0; i < ac.length; i++) {
         int key;
         // The key repeats every five characters; for example, index 8 uses i % 5 = 3, which is
         // key 109.
         switch(i % 5) {
         case 0: key = 32; break;
         case 1: key = 1; break;
         case 2: key = 30; break;
         case 3: key = 109; break;
         default: key = 8; break;
         }
         ac[i] ^= key;
      }

      return (new String(ac)).intern();
   }
}
