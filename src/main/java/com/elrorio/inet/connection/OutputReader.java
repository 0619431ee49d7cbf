/*
 * Runnable that decodes the channel input stream one character at a time and passes each character
 * to ConnectionManager.fireDataReceived as a one-character string; ConnectionManager.startReader
 * runs it on a daemon thread.
 */
package com.elrorio.inet.connection;

import com.elrorio.util.Assert;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class OutputReader implements Runnable {

   final private ConnectionManager client;

   private InputStream in;
      
   public OutputReader(ConnectionManager client, InputStream in) {
      this.client = client;
      Assert.notNull(in);
      this.in = in;
   }

   public void run() {
      int bite;
      
      try {
         Reader reader;
         // A null encoding falls back to the platform default charset.
         if (ConnectionManager.encodingOf(client) != null) {
            reader = new InputStreamReader(in, ConnectionManager.encodingOf(client));
         } else {
            reader = new InputStreamReader(in);
         }
         
         // The loop ends at end of stream, and the catch below ends the thread silently on any
         // exception, such as a closed channel.
         while ((bite = reader.read()) != -1) {
            client.fireDataReceived(String.valueOf((char) bite));
         }
      } catch (Exception e) {
         // ignore
      }
   }

}
