/*
 * Swing table model over a mutable list of IP access rules, with three columns per rule: the
 * address mask, the reason, and a localized allowed or denied label. The column headings and both
 * labels are looked up once in the constructor from string resources in the given event context.
 * Every mutator changes the list and then fires a full data-changed event, so attached tables
 * redraw all rows, not just the changed one. getRules hands back a newly allocated array, so
 * callers can edit it without touching the model.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.resources.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class AccessRuleTableModel extends AbstractTableModel implements RowList
{
   /**
    * The order of these keys must match the cases in getValueAt, and getColumnCount takes its
    * value from this length, so a key added here without a matching case makes that column throw.
    */
   private static final String[] COLUMN_KEYS = { 
      unscramble(toScrambled("")),
      unscramble(toScrambled("")),
      unscramble(toScrambled("")),
   };    
   private static final String ALLOWED_KEY = unscramble(toScrambled("")); 
   private static final String DENIED_KEY = unscramble(toScrambled("")); 

   private final String[] columnNames;
   private final List rules;
   private final String allowedLabel;
   private final String deniedLabel;

   public AccessRuleTableModel(EventContext context, IPAccessRule[] rules) 
   {
      // One heading per key, resolved now so that getColumnName needs no context lookup.
      this.columnNames = new String[COLUMN_KEYS.length];
      for (int i = 0; i < columnNames.length; i++)    
         columnNames[i] = new StringResource(context, COLUMN_KEYS[i]).toString();
      this.rules = new ArrayList();
      this.allowedLabel = new StringResource(context, ALLOWED_KEY).toString();
      this.deniedLabel = new StringResource(context, DENIED_KEY).toString();
      // Called last because it needs the list created above; a null array makes Arrays.asList
      // throw NullPointerException after the list has been cleared.
      setRules(rules);
   }
   
   public IPAccessRule[] getRules() 
   {
      return (IPAccessRule[])rules.toArray(new IPAccessRule[rules.size()]);
   }
   
   public void setRules(IPAccessRule[] rules)
   {
      this.rules.clear();
      // Rules keep the array's order, so row n shows rules[n].
      this.rules.addAll(Arrays.asList(rules));
      fireTableDataChanged();
   }
   
   /**
    * An index outside 0..size-1 throws IndexOutOfBoundsException from the list.
    */
   public IPAccessRule getRule(int index) 
   {
      return (IPAccessRule)rules.get(index);
   }

   public void addRule(IPAccessRule rule)
   {
      rules.add(rule);
      fireTableDataChanged();
   }
   
   public void setRule(int index, IPAccessRule rule)
   {
      rules.set(index, rule);
      fireTableDataChanged();
   }

   public void removeRule(int index)
   {
      rules.remove(index);
      fireTableDataChanged();
   }
   
   /**
    * Membership relies on IPAccessRule's equals, so a different instance that compares equal
    * counts as contained.
    */
   public boolean containsRule(IPAccessRule rule)
   {
      return rules.contains(rule);
   }
   
   /**
    * Returns the rule's new row so the caller can reselect it; row 0 or a negative index comes
    * back unchanged, e.g. i=2 is removed and reinserted at 1, and 1 is returned.
    */
   public int moveUp(int i) 
   {
      if (i > 0) 
      {
         int index = i - 1;
         rules.add(index, rules.remove(i));
         fireTableDataChanged();
         return index;
      }
      return i;
   }
   
   /**
    * Mirror of moveUp: with 4 rows and i=1, the rule is removed, leaving 3, then inserted at 2,
    * which swaps it with its former successor; the last row is returned unchanged.
    */
   public int moveDown(int i) 
   {
      if (i < getRowCount() - 1) 
      {
         int index = i + 1;
         rules.add(index, rules.remove(i));
         fireTableDataChanged();
         return index;
      }
      return i;
   }
   
   public int getColumnCount() 
   {
      return columnNames.length;
   }
   
   public int getRowCount() 
   {
      return rules.size();
   }
   
   /**
    * Column 0 yields the mask, column 1 the reason, and column 2 one of the two labels resolved in
    * the constructor.
    */
   public Object getValueAt(int row, int column) 
   {
      IPAccessRule rule = getRule(row);
      switch (column) 
      {
         case 0:
            return rule.getAddressMask(); 
         case 1:
            return rule.getReason(); 
         case 2:
            return rule.isAllowed() ? allowedLabel : deniedLabel; 
      }
      // Any column other than 0, 1 or 2 ends here.
      throw new IndexOutOfBoundsException();
   }                
   
   public String getColumnName(int columnIndex) 
   {
      return columnNames[columnIndex];
   }   

   // Single-character values get an extra XOR before decoding.
   private static char[] toScrambled(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x5f;
      }
      return chars;
   }

   // Reverses the XOR scrambling of a string constant.
   private static String unscramble(char[] scrambled) {
      char[] chars = scrambled;
      int length = scrambled.length;
      for (int i = 0; i < length; ++i) {
         char c = chars[i];
         switch (i % 5) {
            case 0:
               c ^= 0x4e;
               break;
            case 1:
               c ^= 0x30;
               break;
            case 2:
               c ^= 0x2a;
               break;
            case 3:
               c ^= 0x46;
               break;
            default:
               c ^= 0x5f;
         }
         chars[i] = c;
         length = chars.length;
      }
      // Interning lets every equal key share a single String instance.
      return new String(chars).intern();
   }
}
