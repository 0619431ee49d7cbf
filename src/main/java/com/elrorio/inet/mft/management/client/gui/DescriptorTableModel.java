/*
 * Swing table model holding an ordered list of remote resource entries, each built from a
 * VirtualFileDescriptor by dispatching a FileEntryBuilder through the event context. Column
 * headers are looked up once in the constructor from static resource keys. Setting, adding and
 * replacing descriptors all go through the builder; when it throws HandleException, a warning is
 * logged and that descriptor is left out. Successful changes and effective moves call
 * fireTableDataChanged so attached views refresh. getValueAt exposes each entry's name, host and
 * port as the three columns.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.resources.StringResource;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

public final class DescriptorTableModel extends AbstractTableModel implements RowList
{

   /**
    * Resource keys for the column headers, filled in by the static block at the end of the class;
    * their count sets getColumnCount.
    */
   private static final String[] columnKeys;
   /**
    * messages[0] names the logger; messages[2] and messages[1] are the prefix and suffix placed
    * around a descriptor in the warning logged when building an entry fails.
    */
   private static final String[] messages = {
      unscramble(toCharArrayKeyed("")),
      unscramble(toCharArrayKeyed("")),
      unscramble(toCharArrayKeyed(""))
   };

   private final EventContext context;
   private final String[] columnNames;
   /**
    * Raw list whose elements are all RemoteResourceInfo; every accessor casts without checking.
    */
   private final List descriptorList;
   private final Logger logger;

   public DescriptorTableModel(EventContext context) {
      super();
      boolean singlePass = RuntimeFlags.singlePass;
      Assert.notNull(context);
      this.context = context;
      columnNames = new String[columnKeys.length];
      for(int i = 0; i < columnNames.length; i++) {
         // Each header is resolved through the context's string resources once and stored, so
         // later lookups return the stored text.
         columnNames[i] = new StringResource(this.context, columnKeys[i]).toString();
         if(singlePass)
            break;
      }
      descriptorList = new ArrayList();
      logger = Logger.getLogger(messages[0]);
   }

   public VirtualFileDescriptor[] getDescriptors() {
      boolean singlePass = RuntimeFlags.singlePass;
      // Builds a new array in row order from each entry's descriptor; changing the array does not
      // change the model.
      VirtualFileDescriptor virtualfiledescriptor[] = new VirtualFileDescriptor[descriptorList.size()];
      for(int i = 0; i < descriptorList.size(); i++) {
         virtualfiledescriptor[i] = ((RemoteResourceInfo)descriptorList.get(i)).getDescriptor();
         if(singlePass)
            break;
      }

      return virtualfiledescriptor;
   }

   public void setDescriptors(VirtualFileDescriptor avirtualfiledescriptor[]) {
      boolean singlePass = RuntimeFlags.singlePass;
      // The old rows are dropped before any new entry is built, so if every build fails the table
      // ends up with no rows.
      descriptorList.clear();
      for(int i = 0; i < avirtualfiledescriptor.length; i++) {
         VirtualFileDescriptor virtualfiledescriptor = avirtualfiledescriptor[i];
         try {
            RemoteResourceInfo remoteresourceinfo = (new FileEntryBuilder(context, virtualfiledescriptor)).dispatch().getResult();
            descriptorList.add(remoteresourceinfo);
         }
         catch(HandleException handleexception) {
            // The failing descriptor is skipped and the next one is tried, so the model can end up
            // with fewer rows than the input array has elements.
            logger.log(Level.WARNING, (new StringBuffer()).append(messages[2]).append(virtualfiledescriptor).append(messages[1]).toString());
         }
         if(singlePass)
            break;
      }

      // Fired once after the whole batch, even when no entry could be built.
      fireTableDataChanged();
   }

   public VirtualFileDescriptor getDescriptor(int i) {
      // Has no bounds check of its own; an index outside 0 to getRowCount()-1 throws
      // IndexOutOfBoundsException from List.get.
      return ((RemoteResourceInfo)descriptorList.get(i)).getDescriptor();
   }

   public void addDescriptor(VirtualFileDescriptor virtualfiledescriptor) {
      Assert.notNull(virtualfiledescriptor);
      try {
         // The entry is built before it is appended, so on a HandleException the list is unchanged
         // and no event fires.
         RemoteResourceInfo remoteresourceinfo = (new FileEntryBuilder(context, virtualfiledescriptor)).dispatch().getResult();
         descriptorList.add(remoteresourceinfo);
         fireTableDataChanged();
      }
      catch(HandleException handleexception) {
         logger.log(Level.WARNING, (new StringBuffer()).append(messages[2]).append(virtualfiledescriptor).append(messages[1]).toString());
      }
   }

   public void replaceDescriptor(int i, VirtualFileDescriptor virtualfiledescriptor) {
      Assert.notNull(virtualfiledescriptor);
      try {
         // Building happens before set, so a builder failure keeps the old row at index i; a bad
         // index throws from List.set.
         RemoteResourceInfo remoteresourceinfo = (new FileEntryBuilder(context, virtualfiledescriptor)).dispatch().getResult();
         descriptorList.set(i, remoteresourceinfo);
         fireTableDataChanged();
      }
      catch(HandleException handleexception) {
         logger.log(Level.WARNING, (new StringBuffer()).append(messages[2]).append(virtualfiledescriptor).append(messages[1]).toString());
      }
   }

   public void removeDescriptor(int i) {
      // List.remove shifts later rows up by one; removing row 2 of 5 leaves 4 rows, and the old
      // row 3 becomes row 2.
      descriptorList.remove(i);
      fireTableDataChanged();
   }

   public boolean containsDescriptor(VirtualFileDescriptor virtualfiledescriptor) {
      boolean singlePass = RuntimeFlags.singlePass;
      for(int i = 0; i < descriptorList.size(); i++) {
         // Matches on path equality rather than object identity, so two descriptors with the same
         // path count as the same entry.
         if(((RemoteResourceInfo)descriptorList.get(i)).getDescriptor().getPath().equals(virtualfiledescriptor.getPath()))
            return true;
         if(singlePass)
            break;
      }

      return false;
   }

   public int moveUp(int i) {
      if(i > 0) {
         // Removing and reinserting one slot earlier swaps row i with the row above it. The method
         // returns the row's new index; for example, moveUp(3) returns 2, and moveUp(0) returns 0
         // without firing an event.
         descriptorList.add(i - 1, descriptorList.remove(i));
         fireTableDataChanged();
         return i - 1;
      } else {
         return i;
      }
   }

   public int moveDown(int i) {
      // Mirror of moveUp with the last row held in place; with 4 rows, moveDown(1) returns 2 and
      // moveDown(3) returns 3 unchanged.
      if(i < getRowCount() - 1) {
         descriptorList.add(i + 1, descriptorList.remove(i));
         fireTableDataChanged();
         return i + 1;
      } else {
         return i;
      }
   }

   public int getColumnCount() {
      return columnNames.length;
   }

   public int getRowCount() {
      return descriptorList.size();
   }

   public Object getValueAt(int i, int j) {
      RemoteResourceInfo remoteresourceinfo = (RemoteResourceInfo)descriptorList.get(i);
      // Column 0 is the name, 1 is the host and 2 is the port; any other column throws
      // IndexOutOfBoundsException, so this switch must cover every entry in columnKeys.
      switch(j)
      {
      case 0: 
         return remoteresourceinfo.getName();

      case 1: 
         return remoteresourceinfo.getHost();

      case 2: 
         return remoteresourceinfo.getPort();
      }
      throw new IndexOutOfBoundsException();
   }

   public String getColumnName(int i) {
      return columnNames[i];
   }

   /**
    * Runs when the class loads, before any constructor, so columnKeys is filled by the time
    * headers are looked up.
    */
   static
   {
      columnKeys = new String[] {
         unscramble(toCharArrayKeyed("")),
         unscramble(toCharArrayKeyed("")),
         unscramble(toCharArrayKeyed(""))
      };
   }

   private static char[] toCharArrayKeyed(String s)
   {
      char[] ac = s.toCharArray();
      if(ac.length == 1)
         ac[0] ^= 0x6d;
      return ac;
   }

   // Decodes a string scrambled with a repeating five-value XOR key.
   private static String unscramble(char ac[])
   {
      for(int i = 0; i < ac.length; i++) {
         int key;
         switch(i % 5) {
         case 0: key = 99; break;
         case 1: key = 55; break;
         case 2: key = 4; break;
         case 3: key = 122; break;
         default: key = 109; break;
         }
         ac[i] ^= key;
      }

      return (new String(ac)).intern();
   }
}
