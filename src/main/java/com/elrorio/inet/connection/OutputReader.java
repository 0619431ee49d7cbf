package com.elrorio.inet.connection;

import com.elrorio.util.Assert;

import java.io.InputStream;

public class OutputReader implements Runnable {

   final private ConnectionManager client;

   private InputStream in;
      
   public OutputReader(ConnectionManager client, InputStream in) {
      this.client = client;
      Assert.notNull(in);
      this.in = in;
   }

   public void run() {
      byte[] idx = new byte[1];
      int bite;
      
      try {
         while ((bite = in.read()) != -1) {
            String data;
            idx[0] = (byte) bite;
            
            if (ConnectionManager.encodingOf(client) != null) {
               data = new String(idx, ConnectionManager.encodingOf(client));
            } else {
               data = new String(idx);
            }
            
            client.fireDataReceived(data);
         }
      } catch (Exception e) {
         // ignore
      }
   }

}
