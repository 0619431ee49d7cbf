/*
 * Holds file attributes and serializes them as a FlaggedOptions set followed by the fields whose
 * flags are set, in a fixed order: type, size, owner and group, mode, three time pairs, filters.
 * The name, time and filter setters each store their value and raise a flag, so writeTo emits only
 * those groups, and readFrom2 reads them back in the same order. The Detached flag covers the
 * second value of all three time pairs. fromProperties and copyInto move values between these
 * attributes and a FileNode, ignoring any property the node fails to give or take.
 */
package com.elrorio.inet;

import com.elrorio.inet.file.FileInfo2;
import com.elrorio.inet.file.FileMode;
import com.elrorio.inet.file.FileNode;
import com.elrorio.inet.file.FileType;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A {@link FileAttributes2} implementation with a file type and optional
 * owner and group names, mode, time values and filters. Each optional
 * field is only read and written when its {@link FlaggedOptions} flag is set.
 */
public class SessionSettings extends FileAttributes2 {

   /**
    * Read once at the start of readFrom2; when nonzero, the extension loop there stops after its
    * first entry.
    */
   public static int defaultFlag;
   public static int debugLevel;
   public static int flag;

   /**
    * Written by writeTo without any flag check, right after the flags; setHeader rejects null.
    */
   private FileType header;
   private String name;
   private String description;
   /**
    * Holds the value given to setModified; it is written after accessTime only when both Secure
    * and Detached are set.
    */
   private long creationTime;
   private long modificationTime;
   /**
    * Holds the value given to setExpires; it is written after modificationTime when Compressed and
    * Detached are set.
    */
   private long accessTime2;
   /**
    * Holds the value given to setChecksum; it is written after modifiedTime when Encrypted and
    * Detached are set.
    */
   private long checksum;
   private FileInfo2[] filters;

   public SessionSettings() {
      this.flags = new FlaggedOptions();
   }

   /**
    * Each optional block is read only when its flag is set, and the second value of a time pair
    * only when Detached is also set. For example, with just Secure and Detached set, the stream
    * holds the flags, the type, one UInt64Value and one readLong2 value.
    */
   public static FileAttributes2 readFrom2(InputStream input) throws IOException {
      int flag = defaultFlag;
      SessionSettings attr = new SessionSettings();
      FlaggedOptions flags = (FlaggedOptions) FlaggedOptions.read2(input);
      // The type is always read, right after the flags, matching writeTo.
      attr.setHeader(StatusCodeMapper.readStatus(input));
      if (flags.getOption1()) {
         attr.setSize(UInt64Value.readLongValue(input));
      }

      if (flags.isReusable()) {
         attr.setName(ByteBlock.readText(input));
         attr.setDescription(ByteBlock.readText(input));
      }

      if (flags.getOption3()) {
         int bits = LongCodec.readInt(input);
         attr.setExtra(new FileMode(bits));
      }

      if (flags.isSecure()) {
         attr.setAccessTime(UInt64Value.readLongValue(input));
         if (flags.isDetached()) {
            attr.setModified(LongCodec.readLong2(input));
         }
      }

      if (flags.isCompressed()) {
         attr.setAccessed(UInt64Value.readLongValue(input));
         if (flags.isDetached()) {
            attr.setExpires(LongCodec.readLong2(input));
         }
      }

      if (flags.isEncrypted()) {
         attr.setModifiedTime(UInt64Value.readLongValue(input));
         if (flags.isDetached()) {
            attr.setChecksum(LongCodec.readLong2(input));
         }
      }

      if (flags.isPersistent()) {
         attr.setFilters(RecordCodec.readRecords(input));
      }

      if (flags.getOption5()) {
         // The count comes first, then that many key and raw byte pairs go to putExtension; a
         // count of 0 reads nothing more.
         int length = LongCodec.readInt(input);
         for (int i = 0; i < length; i++) {
            String key = ByteBlock.readText(input);
            byte[] value = ByteBlock.readRawBytes(input);
            attr.putExtension(key, value);
            if (flag != 0) {
               break;
            }
         }
      }
      return attr;
   }

   /**
    * Returns a new attribute set populated from the given template
    * instance. Properties that cannot be read from the template are
    * skipped.
    *
    * @param template  The file info instance from which properties
    * 	should be copied.
    * @return  A new file attributes instance.
    */
   public static FileAttributes2 fromProperties(FileNode template) {
      // Each property group has its own try block, so a failure in one group does not stop the
      // others; inside a group, a failure skips the setters after it.
      Assert.notNull(template);
      SessionSettings attr = new SessionSettings();
      try {
         attr.setHeader(template.getType());
      } catch (Exception swallow) {
      }
      try {
         attr.setSize(template.getSize());
      } catch (Exception swallow) {
      }

      try {
         attr.setName(template.getOwner());
         attr.setDescription(template.getGroup());
      } catch (Exception swallow) {
      }

      try {
         attr.setExtra(template.getMode());
      } catch (Exception swallow) {
      }
      try {
         // All six times share one try: if getAccessedTime throws, only the created time is copied
         // and the later four stay unset with their flags clear.
         attr.setAccessTime(template.getCreatedTime());
         attr.setModified(template.getAccessedTime());
         attr.setAccessed(template.getChangedTime());
         attr.setExpires(template.getBackupTime());
         attr.setModifiedTime(template.getModifiedTime());
         attr.setChecksum(template.getMetaTime());
      } catch (Exception swallow) {
      }
      try {
         attr.setFilters(template.getAcl());
      } catch (Exception swallow) {
      }
      return attr;
   }

   public void setHeader(FileType header) {
      Assert.notNull(header);
      this.header = header;
   }

   public FileType getHeader() {
      return this.header;
   }

   /**
    * Owner and group share the Reusable flag, so setting either one makes writeTo send both, and
    * the unset one is sent as null.
    */
   public void setName(String name) {
      this.name = name;
      ((FlaggedOptions) this.flags).setReusable();
   }

   public String getName() {
      return this.name;
   }

   public void setDescription(String description) {
      this.description = description;
      ((FlaggedOptions) this.flags).setReusable();
   }

   public String getDescription() {
      return this.description;
   }

   public void setAccessTime(long accessTime) {
      this.accessTime = accessTime;
      ((FlaggedOptions) this.flags).setSecure();
   }

   public long getCreated() {
      return this.accessTime;
   }

   /**
    * setModified, setExpires and setChecksum all raise the same Detached flag, so any one of them
    * enables all three second values in writeTo.
    */
   public void setModified(long date) {
      this.creationTime = date;
      ((FlaggedOptions) this.flags).setDetached();
   }

   public long getModified() {
      return this.creationTime;
   }

   public void setAccessed(long date) {
      this.modificationTime = date;
      ((FlaggedOptions) this.flags).setCompressed();
   }

   public long getAccessed() {
      return this.modificationTime;
   }

   public void setExpires(long expiry) {
      this.accessTime2 = expiry;
      ((FlaggedOptions) this.flags).setDetached();
   }

   public long getExpires() {
      return this.accessTime2;
   }

   public void setModifiedTime(long checksumSize) {
      this.modifiedTime = checksumSize;
      ((FlaggedOptions) this.flags).setEncrypted();
   }

   public long getChecksumSize() {
      return this.modifiedTime;
   }

   public void setChecksum(long metaInfo) {
      this.checksum = metaInfo;
      ((FlaggedOptions) this.flags).setDetached();
   }

   public long getChecksum() {
      return this.checksum;
   }

   /**
    * A null array fails here before the Persistent flag is raised.
    */
   public void setFilters(FileInfo2[] filters) {
      Assert.notNull(filters);
      this.filters = filters;
      ((FlaggedOptions) this.flags).setPersistent();
   }

   public FileInfo2[] getFilters() {
      return this.filters;
   }

   /**
    * Mirrors readFrom2 field for field and ends with writeExtensions, so a change to the order in
    * one must be made in the other.
    */
   public void writeTo(OutputStream output) throws IOException {
      this.flags.write(output);
      StatusCodeMapper.writeStatus(this.header, output);
      FlaggedOptions flags = (FlaggedOptions) this.flags;
      if (flags.getOption1()) {
         UInt64Value.writeInt64(this.size, output);
      }

      if (flags.isReusable()) {
         ByteBlock.writeString(this.name, output);
         ByteBlock.writeString(this.description, output);
      }

      if (flags.getOption3()) {
         // The mode goes out as the result of toBits; readFrom2 rebuilds it with new FileMode from
         // the value it reads.
         LongCodec.writeLong(this.extra.toBits(), output);
      }

      if (flags.isSecure()) {
         UInt64Value.writeInt64(this.accessTime, output);
         if (flags.isDetached()) {
            LongCodec.writeLong2(this.creationTime, output);
         }
      }

      if (flags.isCompressed()) {
         UInt64Value.writeInt64(this.modificationTime, output);
         if (flags.isDetached()) {
            LongCodec.writeLong2(this.accessTime2, output);
         }
      }

      if (flags.isEncrypted()) {
         UInt64Value.writeInt64(this.modifiedTime, output);
         if (flags.isDetached()) {
            LongCodec.writeLong2(this.checksum, output);
         }
      }

      if (flags.isPersistent()) {
         RecordCodec.writeRecords(filters, output);
      }

      this.writeExtensions(output);
   }

   /**
    * Copies the owner and group names, the mode and the filters into the
    * given object. Properties the template does not accept are skipped.
    *
    * @param template The template instance into which properties
    *	should be copied.
    */
   public void copyInto(FileNode template) {
      // Only owner, group, mode and filters are copied; type, size and times are not, and each
      // failing group is skipped.
      Assert.notNull(template);
      try {
         template.setOwner(this.name);
         template.setGroup(this.description);
      } catch (Exception swallow) {
      }
      try {
         template.setMode(this.extra);
      } catch (Exception swallow) {
      }

      try {
         template.setAcl(this.filters);
      } catch (Exception swallow) {
      }
   }

}
