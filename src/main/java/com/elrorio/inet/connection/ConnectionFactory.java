/*
 * Builds client sessions and holds the logging settings handed to the objects it creates. connect
 * opens a SecureConnection with the transport log config and runs a RequestTask on it. It then
 * runs a clone of the connect job with the client credentials and that connection, and wraps the
 * connection in a ClientSession with the protocol log settings. setLogLevel and setOutput push
 * their value into whichever transport and protocol configs are installed at that moment.
 */
package com.elrorio.inet.connection;

import com.elrorio.inet.ChainedIOException;
import com.elrorio.inet.ClientSession;
import com.elrorio.inet.FileTransferTask;
import com.elrorio.inet.Job;
import com.elrorio.inet.LogConfig;
import com.elrorio.inet.LoggerSettings;
import com.elrorio.inet.RequestTask;
import com.elrorio.inet.SecureConnection;
import com.elrorio.inet.hostkey.Credentials;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;

import java.io.IOException;
import java.io.PrintStream;

public class ConnectionFactory {
   //========================================================================= Properties

   private volatile Logger.Level logLevel;
   private volatile PrintStream output;
   /**
    * Log config given to every SecureConnection that connect opens.
    */
   private volatile LogConfig transport;
   /**
    * Log settings given to every ClientSession that connect returns.
    */
   private volatile LoggerSettings protocol;
   /**
    * Template job: connect never runs this object itself, only the object returned by its clone().
    */
   private Job connectTask;

   //========================================================================= Constructor

   public ConnectionFactory() {
      // Defaults: logging off, written to System.out, with a FileTransferTask as the connect job.
      logLevel = Logger.Level.OFF;
      output = System.out;
      transport = new LogConfig();
      protocol = new LoggerSettings();
      connectTask = new FileTransferTask();
   }

   //========================================================================= API

   public Logger.Level getLogLevel() {
      return logLevel;
   }

   /**
    * A config installed later through setTransport or setProtocol keeps its own level until this
    * is called again.
    */
   public void setLogLevel(Logger.Level logLevel) {
      this.logLevel = logLevel;
      this.transport.setLevel(logLevel);
      this.protocol.setLevel(logLevel);
   }

   public PrintStream getOutput() {
      return output;
   }

   public void setOutput(PrintStream output) {
      this.output = output;
      this.transport.setOut(output);
      this.protocol.setStream(output);
   }

   /**
    * Returns a new Logger on each call, built from the level and output at that moment.
    */
   public Logger createLogger() {
      return new Logger(logLevel, output);
   }

   public LogConfig getTransport() {
      return transport;
   }

   public void setTransport(LogConfig transport) {
      Assert.notNull(transport);
      this.transport = transport;
   }

   public LoggerSettings getProtocol() {
      return protocol;
   }

   public void setProtocol(LoggerSettings protocol) {
      this.protocol = protocol;
   }

   public Job getConnectTask() {
      return connectTask;
   }

   public void setConnectTask(Job connectTask) {
      Assert.notNull(connectTask);
      this.connectTask = connectTask;
   }

   /**
    * Steps run in a fixed order: open the connection, run the opening request, then run the
    * connect job. A failure in either step ends the call with an IOException before any
    * ClientSession is built.
    */
   public ClientSession connect(ConnectionParameters parameters, Credentials clientCredentials) throws IOException {
      SecureConnection connection = new SecureConnection(parameters, transport);
      RequestTask connectionOpened = new RequestTask();
      connectionOpened.setPath(messages[1]);
      connectionOpened.setConnection(connection);
      // run() does not throw the outcome; it is read back from getError() just after.
      connectionOpened.run();

      if (connectionOpened.getError() != null) {
         throw new IOException(connectionOpened.getError().getMessage());
      }

      // Cast is needed because clone() returns Object; the context, name and result are set on the
      // clone before it runs.
      Job task = (Job) connectTask.clone();
      task.setContext(clientCredentials);
      task.setName(messages[0]);
      task.setResult(connection);
      task.run();
      
      Throwable error = task.getError();
      // A ChainedIOException is rethrown unchanged; any other error is rewrapped with its message
      // only, so its type and stack trace are lost.
      if (error instanceof ChainedIOException) {
         throw (ChainedIOException) error;
      } else if (error != null) {
         throw new IOException(error.getMessage());
      }

      return new ClientSession(connection, protocol);
   }
   
   //=========================================================================

   private static final String[] messages = new String[] {
         decodeString(decodeChars("")),
         decodeString(decodeChars("")) };

   private static char[] decodeChars(String string) {
      char[] chars = string.toCharArray();
      if (chars.length == 1)
         chars[0] ^= 0x2b;
      return chars;
   }

   private static String decodeString(char[] string) {
      for (int length = string.length, i = 0; i < length; ++i) {
         int key;
         switch (i % 5) {
         case 0:
            key = 7;
            break;
         case 1:
            key = 117;
            break;
         case 2:
            key = 18;
            break;
         case 3:
            key = 127;
            break;
         default:
            key = 43;
            break;
         }
         string[i] ^= key;
      }
      return new String(string).intern();
   }
}
