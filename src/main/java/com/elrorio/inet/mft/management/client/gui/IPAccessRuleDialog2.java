/*
 * Dialog that wraps an IPAccessRuleDialog as its content and returns the rule it holds. The
 * one-argument constructor sets up the create title, and the two-argument constructor switches to
 * the edit title and loads an existing rule into the content.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

final class IPAccessRuleDialog2 extends StandardDialog {

  private static final String dialogTitle = decodeXor(toXorChars(""));
  private static final String editTitle = decodeXor(toXorChars(""));

  private final IPAccessRuleDialog rulePanel;


  public IPAccessRuleDialog2(EventContext context) {
    // Passes null as the owner, then reads the content back and casts it so that later calls can
    // reach the rule editor.
    super(null, new StringResource(context, dialogTitle).toString(), new IPAccessRuleDialog(context), context);
    rulePanel = (IPAccessRuleDialog) getContent();
  }

  /**
   * Runs the create setup first, then replaces the title and fills in the given rule.
   */
  public IPAccessRuleDialog2(EventContext context, IPAccessRule rule) {
    this(context);
    setTitle(new StringResource(context, editTitle).toString());
    rulePanel.setRule(rule);
  }

  public IPAccessRule getRule() {
    return rulePanel.getRule();
  }

  private static char[] toXorChars(String in) {
    char[] out = in.toCharArray();
    if (out.length == 1)
      out[0] ^= 0x6e;
    return out;
  }

  private static String decodeXor(char[] in) {
    char[] out = in;
    for (int i = 0, l = out.length; i < l; i++) {
      out[i] ^= i % 5 == 0 ? 0x76 : i % 5 == 1 ? 0x3a : i % 5 == 2 ? 0x5f : i % 5 == 3 ? 0x49 : 0x6e;
    }
    return new String(out).intern();
  }
}
