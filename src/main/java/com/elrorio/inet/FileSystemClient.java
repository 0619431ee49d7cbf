/*
 * Client on a ProtocolSession. Through the public constructor it registers its packet handlers and
 * performs the handshake before returning; the protected constructor does neither. getFile and
 * openFileFromWith build ProtocolResponse handles locally without sending anything. resolveName
 * sends a PathMessage3 and returns the first name from the NameListMessage reply, and rename2
 * passes a SymlinkMessage to sendChecked. checkStatus rejects any LocalizedMessage reply, while
 * checkOk accepts only a LocalizedMessage with code 0. Error texts come from a string table
 * decoded at class initialization.
 */
package com.elrorio.inet;

import com.elrorio.inet.file.FileNode;
import com.elrorio.inet.session.ClientConfig;
import com.elrorio.inet.session.MismatchException;
import com.elrorio.inet.session.Packet;
import com.elrorio.inet.session.TransferException;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;

/**
 * Protocol client used to create remote file handles, resolve names
 * and send two-path requests.
 */
public class FileSystemClient extends ProtocolSession {

   /** The protocol version used by this client. */
   public static final int DEFAULT_VERSION = 3;

   /**
    * registerHandlers runs first so the handler for packet type 101 is registered before the
    * handshake starts.
    */
   public FileSystemClient(Connection connection, ClientConfig config) throws IOException {
      super(DEFAULT_VERSION, connection, config);
      this.registerHandlers();
      this.handshake();
   }

   /**
    * Subclasses using this constructor have to call registerHandlers and handshake themselves if
    * they need them.
    */
   protected FileSystemClient(int version, Connection connection, ClientConfig config) throws IOException {
      super(version, connection, config);
   }

   protected void registerHandlers() {
      super.registerHandlers();
      Class c = FileSystemClient.classRef == null ? (FileSystemClient.classRef = loadClass(strings[3])) : FileSystemClient.classRef;
      // Adds packet type 101 on top of the superclass handlers; the handler class is loaded once
      // and cached in classRef.
      this.registerHandler(101, c);
   }

   public FileNode getFile(String path) {
      Assert.notNull(path);
      return new ProtocolResponse(path, this);
   }

   public FileNode getFile(FileNode parent, String path) {
      Assert.notNull(parent);
      Assert.notNull(path);
      // Only handles made as ProtocolResponse can be parents; any other FileNode implementation
      // fails this assertion with a message from the string table.
      Assert.isTrue(parent instanceof ProtocolResponse, strings[2]);

      return new ProtocolResponse((ProtocolResponse) parent, path, this);
   }

   public FileNode openFileFromWith(FileNode parent, String path, FileAttributes2 attr) {
      int flag = ProtocolResponse.instanceCount;
      Assert.notNull(parent);
      Assert.notNull(path);
      Assert.isTrue(parent instanceof ProtocolResponse, strings[2]);

      ProtocolResponse file = new ProtocolResponse((ProtocolResponse) parent, path, attr, this);
      // keeps the shared flag counter in step with the event flag
      if (Event.defaultFlag != 0) {
         flag++;
         ProtocolResponse.instanceCount = flag;
      }
      return file;
   }

   public String resolveName(String path) throws TransferException {
      int flag = ProtocolResponse.instanceCount;
      PathMessage3 request = new PathMessage3(path);
      Packet response = this.send(request);
      // checkStatus throws on any LocalizedMessage reply, so only other reply types reach the
      // NameListMessage check below.
      this.checkStatus(request, response);
      if (!(response instanceof NameListMessage)) {
         throw new MismatchException(strings[0], request, response);
      }
      ProtocolInfo[] children = ((NameListMessage) response).getNames();
      // An empty name list is rejected; with two or more names only the first one is returned.
      if (children.length == 0) {
         throw new MismatchException(strings[1], request, response);
      }
      String name = children[0].getName();
      // keeps the shared event flag in step with the response flag
      if (flag != 0) {
         int eventFlag = Event.defaultFlag;
         eventFlag++;
         Event.defaultFlag = eventFlag;
      }
      return name;
   }

   public void rename2(String symlink, String target) throws TransferException {
      SymlinkMessage request = new SymlinkMessage(symlink, target);
      // Reply checking is left to sendChecked instead of the explicit checkStatus call used in
      // resolveName.
      this.sendChecked(request);
   }

   protected void checkStatus(Packet request, Packet response) throws MismatchException {
      if (response instanceof LocalizedMessage) {
         LocalizedMessage status = (LocalizedMessage) response;
         throw new MismatchException(status.getMessage(), request, response);
      }
   }

   /**
    * Stricter than checkStatus: a reply that is not a LocalizedMessage is an error, and a
    * LocalizedMessage passes only with code 0, so a nonzero code such as 2 throws with the message
    * it carries.
    */
   protected void checkOk(Packet request, Packet response) throws MismatchException {
      if (!(response instanceof LocalizedMessage)) {
         throw new MismatchException(strings[0], request, response);
      }
      LocalizedMessage status = (LocalizedMessage) response;
      if (status.getCode() != 0) {
         throw new MismatchException(status.getMessage(), request, response);
      }
   }

   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }
   /**
    * Filled lazily by registerHandlers; stays null if the class lookup fails.
    */
   static Class classRef;
   private static final String[] strings = {
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars(""))
   };

   /**
    * Only a one-character input gets this extra XOR with 0x28 before decodeString.
    */
   private static char[] decodeChars(String str) {
      char[] chars = str.toCharArray();
      if (chars.length == 1) {
         char next = (char) (chars[0] ^ 0x28);
         chars[0] = next;
      }
      return chars;
   }

   // Removes the repeating five-value XOR mask from the string table entries.
   private static String decodeString(char[] chars) {
      // For example, index 5 (5 % 5 = 0) is XORed with 67 and index 4 with 40.
      for (int i = 0, len = chars.length; i < len; i++) {
         int mask;
         switch (i % 5) {
            case 0:
               mask = 67;
               break;

            case 1:
               mask = 50;
               break;

            case 2:
               mask = 73;
               break;

            case 3:
               mask = 94;
               break;

            default:
               mask = 40;
               break;
         }
         chars[i] ^= mask;
      }
      return new String(chars).intern();
   }

}
