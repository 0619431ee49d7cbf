package com.elrorio.inet.connection;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

public class Exchange extends AbstractExchange implements Serializable {
   public static final int STATE_IDLE = 0;

   public static final int STATE_AWAITING_START = 1;

   public static final int STATE_AWAITING_END = 2;

   public static final int STATE_COMPLETE = 3;

   // properties
   private String startMarker;
   private String command;
   private String endMarker;
   private String lineSeparator;
   private long timeout;
   private long idleTimeout;
   private boolean startPatternEnabled;
   private boolean endPatternEnabled;
   private Pattern startPattern;
   private Pattern endPattern;
   private Perl5Compiler compiler;
   private Perl5Matcher matcher;
   private boolean initialized;
   private boolean debug;
   private PrintStream output;
   private int maxBufferSize;
   private String encoding;

   // reference to the next exchange in an exchange chain
   Exchange next;

   // reference to the previous exhange in an exchange chain
   Exchange previous;

   // Reference to the local session that serves the current exchange
   private ExchangeChain session;

   // buffer to hold response while waiting for the start marker
   private StringBuffer startBuffer;

   // buffer to hold response while waiting for the end marker
   private StringBuffer endBuffer;

   // received response string
   private String response;

   // stores the current state of the exchange object
   private int state;

   // label used to indentify responses
   private String label;

   // watchdog thread started when the command has been sent
   private TimeoutWatchdog reader;

   /**
    * Create an Exchange object with a label that consists of a start marker,
    * command, and an end marker
    *
    * @param label Label used to identify a response buffer
    * @param startMarker Response entry marker which encloses a series of Exchanges
    *        in a start and end response
    * @param command Command sent to server to trigger a response
    * @param endMarker Exchange response exit marker which is used to check if a
    *        response is complete
    */
   public Exchange(String label, String startMarker, String command, String endMarker) {
      this(startMarker, command, endMarker);
      this.label = label;
   }

   /**
    * Creates an Exchange object with a start marker, command, and an end marker
    *
    * @param startMarker Response entry marker which encloses a series of Exchanges
    *        in a start and end response
    * @param command Command sent to server to trigger a response
    * @param endMarker Exchange response exit marker which is used to check if a
    *        response is complete
    */
   public Exchange(String startMarker, String command, String endMarker) {
      lineSeparator = "\n";
      startBuffer = new StringBuffer();
      endBuffer = new StringBuffer();
      response = null;
      state = STATE_IDLE;
      timeout = 120000;
      idleTimeout = 120000;
      startPatternEnabled = false;
      endPatternEnabled = false;
      compiler = null;
      matcher = null;
      debug = false;
      output = System.out;
      maxBufferSize = 20;
      encoding = null;

      // ensure that markers are valid
      if (endMarker == null) {
         throw new IllegalArgumentException(messages[15]);
      }

      // assigned data to object properties
      this.startMarker = startMarker;
      this.command = command;
      this.endMarker = endMarker;
   }

   public Exchange getNext() {
      return next;
   }

   public Exchange getPrevious() {
      return previous;
   }

   protected void setSession(ExchangeChain chain) {
      session = chain;
   }

   public ExchangeChain getSession() {
      return session;
   }

   // method for posting log messages to the output stream
   private void log(String message) {
      if (debug) {
         output.println(message);
      }
   }

   /**
    * Sets debug mode enabled or disabled
    *
    * @param debug Have debugging messages be posted to the output stream
    */
   public void setDebug(boolean debug) {
      this.debug = debug;
   }

   /**
    * Sets the output stream used for debugging messages
    *
    * @param output Output stream to which debug messages are sent
    */
   public void setOutput(PrintStream output) {
      this.output = output;
   }

   /**
    * Gets the output stream used for debugging messages
    *
    * @return Returns the handle to the outputstream used to store debug messages
    */
   public PrintStream getOutput() {
      return output;
   }

   /**
    * Indicates whether debuggin is enabled
    *
    * @return Returns true if debugging is enabled; otherwise false is returned
    */
   public boolean isDebug() {
      return debug;
   }

   // method used by reader thread to manage response from server
   public void handleData(MessageEvent e) {
      synchronized (this) {
         // do we need to continue to look for starting marker?
         if (isAwaitingStart() && startMarker != null) {
            // append the received message to the start buffer
            startBuffer.append(e.getMessage());

            if (startPatternEnabled) {
               // check the end of the stream for the startMarker
               if (matcher.contains(tail(startBuffer, maxBufferSize), startPattern)) {
                  log(new StringBuffer().append(messages[6]).append(startMarker).append(messages[5]).append(getLabel()).append("").append(messages[8]).append(startBuffer.toString()).append("").toString());

                  // is the previous element in the exchange chain, complete?
                  if (previous == null || previous.isComplete()) {
                     // Elicit the server response
                     send();

                     // clear response buffer
                     clearBuffer(startBuffer);
                  }
               }
               return;
            }

            // check the end of the stream for the startMarker
            if (tail(startBuffer, startMarker.length()).endsWith(startMarker)) {
               // Data has been fully sent when data marker ends with the
               // start marker string
               log(new StringBuffer().append(messages[4]).append(startMarker).append(messages[5]).append(getLabel()).append("").append(messages[8]).append(startBuffer.toString()).append("").toString());

               // is the previous element in the exchange chain, complete?
               if (previous == null || previous.isComplete()) {
                  // Elicit the server response
                  send();

                  // clear response buffer
                  clearBuffer(startBuffer);
               }
               return;
            }
         }

         // Once the data stream is initialized look for the ending marker
         if (isAwaitingEnd()) {
            // Append event payload to data buffer
            endBuffer.append(e.getMessage());

            if (endPatternEnabled) {
               // Is the end marker in the buffer?
               // (Data after has been received?)
               if (matcher.contains(tail(endBuffer, maxBufferSize), endPattern)) {
                  log(new StringBuffer().append(messages[7]).append(endMarker).append(messages[5]).append(getLabel()).append("").append(messages[8]).append(endBuffer.toString()).append("").toString());

                  // Clean up exchange and session state
                  setState(STATE_COMPLETE);

                  // Post protocol event to requestor
                  session.host.finishExchange(this);

                  // Assign buffer to response string
                  response = endBuffer.toString();

                  // Clear data buffer for next operation
                  clearBuffer(endBuffer);
               }
               return;
            }

            // Is the end marker in the buffer?
            // (Data after has been received?)
            if (tail(endBuffer, endMarker.length()).endsWith(endMarker)) {
               // received all of the data
               log(new StringBuffer().append(messages[3]).append(endMarker).append(messages[5]).append(getLabel()).append("").append(messages[8]).append(endBuffer.toString()).append("").toString());

               // Clean up exchange and session state
               setState(STATE_COMPLETE);

               // Post protocol event to requestor
               session.host.finishExchange(this);

               // Assign buffer to response string
               response = endBuffer.toString();

               // Clear data buffer for next operation
               clearBuffer(endBuffer);
            }
         }
      }
   }

   // get tail of a stringBuffer
   private String tail(StringBuffer buffer, int tailLength) {
      int len = buffer.length();
      if (tailLength > len) {
         return buffer.toString();
      }
      return buffer.substring(len - tailLength);
   }

   // clear the contents of a StringBuffer
   private void clearBuffer(StringBuffer buffer) {
      buffer.setLength(0);
      buffer = null;
   }

   // method to send command
   protected void send() {
      log(new StringBuffer().append(messages[18]).append(command).append(messages[5]).append(getLabel()).append("").toString());

      synchronized (this) {
         // start the next exchange in the chain
         if (this.next != null) {
            this.next.setState(STATE_AWAITING_START);
            session.host.startExchange(this.next);
         }

         // Process next exchange
         if (command != null) {
            setState(STATE_AWAITING_END);
            OutputStream out;

            out = session.host.getOutputStream();

            try {
               if (encoding == null) {
                  out.write(new StringBuffer().append(command).append(lineSeparator).toString().getBytes());
               } else {
                  out.write(new StringBuffer().append(command).append(lineSeparator).toString().getBytes(encoding));
               }
               out.flush();
            } catch (Exception e) {
               session.fireFailed(this, e);
            }
         } else {
            setState(STATE_COMPLETE);
         }
      }
   }

   /**
    * Cancels the current request and response operation
    */
   public void close() {
      log(new StringBuffer().append(messages[16]).append(getCommand()).append(messages[17]).toString());

      // mark this exchange as complete
      setState(STATE_COMPLETE);

      // cascade close message to rest of exchanges in chain
      if (next != null) {
         next.close();
      }

      // close the reader thread, if we have been started
      if (reader != null) {
         reader.interrupt();
      }
   }

   // getters =================================================================

   /**
    * Gets the command string that is passed to the server when initiated
    *
    * @return Returns the command string
    */
   public String getCommand() {
      return command;
   }

   /**
    * Gets the starting marker string that is used to delineate the start of
    * a request and response. A null value indicates that there is no starting
    * marker.
    *
    * @return Returns the the start marker string or null
    */
   public String getStartMarker() {
      return startMarker;
   }

   /**
    * Gets the end marker string that is used to delineate the end of a request and response
    *
    * @return Returns the end marker string
    */
   public String getEndMarker() {
      return endMarker;
   }

   /**
    * Gets the current state of the exchange
    *
    * @return Returns the state value
    */
   public int getState() {
      return state;
   }

   /**
    * Gets the response to a request when available. The response is null
    * until complete
    *
    * @return Returns the server response as a string
    */
   public String getResponse() {
      log(new StringBuffer().append(messages[20]).append(getLabel()).append("").toString());

      synchronized (this) {
         if (response != null) {
            return response;
         }
         return endBuffer.toString();
      }
   }

   // state manipulation routines =============================================

   // set the current state of the exchange object
   protected void setState(int state) {
      this.state = state;
      log(new StringBuffer().append(messages[1]).append(getLabel()).append("").append(messages[2]).append(getCommand()).append(messages[0]).append(getStateName(state)).append("").toString());

      // notify user that server command has been sent
      if (state == Exchange.STATE_AWAITING_END) {
         // start the watchdog thread for this exchange
         reader = new TimeoutWatchdog(this, this);
         reader.start();

         // fire connected event
         session.fireConnected(this);
         return;
      }

      // notify listeners that the exchange is complete
      if (state == Exchange.STATE_COMPLETE) {
         session.fireCompleted(this);
      }
   }

   // get a lablel for a given state value
   public String getStateName(int state) {
      switch (state) {
         case STATE_IDLE:
            return messages[13];
         case STATE_AWAITING_START:
            return messages[11];
         case STATE_AWAITING_END:
            return messages[10];
         case STATE_COMPLETE:
            return messages[12];
         default:
            return messages[9];
      }
   }

   // get boolean conditions of the current exchange object state =============

   /**
    * Indicates whether the current exchange operation has started
    *
    * @return Returns true if the exchange operation hasn't started it return false
    */
   public boolean isNew() {
      return (state == STATE_IDLE);
   }

   /**
    * Indicates whether the current exchange operation is waiting for a
    * start marker
    *
    * @return Returns true if the exchange is waiting for a start marker;
    *         otherwise false is returned
    */
   public boolean isAwaitingStart() {
      return (state == STATE_AWAITING_START);
   }

   /**
    * Indicates whether the current exchange operation is waiting for an
    * end marker
    *
    * @return Returns true if the exchange is waiting for an end marker;
    *         otherwise false is returned
    */
   public boolean isAwaitingEnd() {
      return (state == STATE_AWAITING_END);
   }

   /**
    * Indicates whether the current exchange operation is completed
    *
    * @return Returns true if the exchange operation is completed; otherwise false
    *         is returned
    */
   public boolean isComplete() {
      return (state == STATE_COMPLETE);
   }

   /**
    * Gets the name used to identify a separate response
    *
    * @return name of exchange object
    */
   public String getLabel() {
      return label == null ? messages[9] : label;
   }

   /**
    * Gets the end of line character or string
    * @return String based on the end of line
   */
   public String getLineSeparator() {
      return lineSeparator;
   }

   /**
    * sets the end of line character or string
    * @param newLineSeparator
   */
   public void setLineSeparator(String newLineSeparator) {
      this.lineSeparator = newLineSeparator;
   }

   /**
    * Gets the number of milliseconds an operation will wait for a
    * response before an error is thrown
    *
    * @return Returns the current timeout value
    * @see #getConfiguredTimeout()
    */
   public long getTimeout() {
      return getConfiguredTimeout();
   }

   /**
    * Gets the number of milliseconds an operation will wait for a
    * response before an error is thrown
    *
    * @return Returns the current timeout value
    */
   public long getConfiguredTimeout() {
      return timeout;
   }

   /**
    * Gets the number of milliseconds an operation will wait for no response
    * during an open or close operation before an error is thrown
    *
    * @return Returns the current idle timeout value
    */
   public long getIdleTimeout() {
      return idleTimeout;
   }

   /**
    * Sets the maximum number of milliseconds used by an operation to wait for
    * a response. A value of zero causes the operation to wait indefinitely for
    * a response.
    *
    * @param timeout Timeout in milliseconds to wait for a response
    * @see #setConfiguredTimeout(long)
    */
   public void setTimeout(long timeout) {
      setConfiguredTimeout(timeout);
   }

   /**
    * Sets the maximum number of milliseconds used by an operation to wait for
    * a response. A value of zero causes the operation to wait indefinitely for
    * a response.
    *
    * @param timeout Timeout in milliseconds to wait for a response
    */
   public void setConfiguredTimeout(long timeout) {
      this.timeout = timeout;
   }

   /**
    * Sets the maximum number of milliseconds used by an open or close operation
    * to wait for no response before an error is thrown. A value of zero causes
    * the operation to wait indefinitely for a response.
    *
    * @param timeout Timeout in milliseconds to wait for no response
    */
   public void setIdleTimeout(long timeout) {
      this.idleTimeout = timeout;
   }

   /**
    * Gets the state of whether the end marker can be treated as a regex string
    *
    * @return Returns true if the condition is enabled; otherwise false is returned
    */
   public boolean isEndPatternEnabled() {
      return endPatternEnabled;
   }

   /**
    * Gets the state of whether the start marker can be treated as a regex string
    *
    * @return Returns true if the condition is enabled; otherwise false is returned
    */
   public boolean isStartPatternEnabled() {
      return startPatternEnabled;
   }

   /**
    * Enables or disabled usage and caching of the end marker as a regex string
    *
    * @param isEndPatternEnabled Use the end marker property as a regex string
    */
   public void setEndPatternEnabled(boolean isEndPatternEnabled) throws TransferException {
      // do we need to enable? Then, compile the end marker string
      if (isEndPatternEnabled) {
         // are the compiler and matcher definded?
         if (compiler == null) {
            compiler = new Perl5Compiler();
            matcher = new Perl5Matcher();
         }

         // attempt to compile the end marker
         try {
            endPattern = compiler.compile(endMarker);
         } catch (MalformedPatternException e) {
            throw new TransferException(new StringBuffer().append(messages[19]).append(e.getMessage()).toString());
         }
      } else {
         // otherwise no need to enable use the structured end marker
         // or pattern
         endPattern = null;
      }

      this.endPatternEnabled = isEndPatternEnabled;
   }

   /**
    * Enables or disabled usage and caching of the start marker as a regex string
    *
    * @param startPatternEnabled Use the start marker property as a regex string
    */
   public void setStartPatternEnabled(boolean startPatternEnabled) throws TransferException {
      // do we need to enable? Then, compile the start marker string
      if (startPatternEnabled) {
         // are the compiler and matcher definded?
         if (compiler == null) {
            compiler = new Perl5Compiler();
            matcher = new Perl5Matcher();
         }

         // attempt to compile the start marker
         try {
            startPattern = compiler.compile(startMarker);
         } catch (MalformedPatternException e) {
            throw new TransferException(new StringBuffer().append(messages[14]).append(e.getMessage()).toString());
         }
      } else {
         // otherwise no need to enable use the structured start marker
         // or pattern
         startPattern = null;
      }

      this.startPatternEnabled = startPatternEnabled;
   }

   /**
    * Sets the number of trailing buffer characters searched when pattern
    * matching is enabled
    */
   public void setMaxBufferSize(int maxBufferSize) {
      this.maxBufferSize = maxBufferSize;
   }

   /**
    * Gets the number of trailing buffer characters searched when pattern
    * matching is enabled
    */
   public int getMaxBufferSize() {
      return maxBufferSize;
   }

   /**
    * Indicates whether the exchange object has been initialized.
    *
    * @return Returns true if initialized; otherwise false
    */
   public boolean isInitialized() {
      return initialized;
   }

   /**
    * Sets the character encoding used when sending the command. The default
    * encoding is null, which uses the platform default.
    *
    * @param encoding Character encoding to use during data transmission
    */
   public void setEncoding(String encoding) {
      this.encoding = encoding;
   }

   /**
    * Gets the character encoding used when sending the command. The default
    * encoding is null.
    *
    * @return encoding String value of character encoding
    */
   public String getEncoding() {
      return encoding;
   }

   //=========================================================================
   // package-level manipulators
   //=========================================================================

   static boolean setInitialized(Exchange exchange, boolean isInitialized) {
      exchange.initialized = isInitialized;
      return isInitialized;
   }

   static ExchangeChain sessionOf(Exchange exchange) {
      return exchange.session;
   }

   //=========================================================================

   private static final String[] messages = new String[]{
      decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
   };

   private static char[] decodeChars(String string) {
      char[] chars = string.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 'v';
      }
      return chars;
   }

   private static String decodeString(char[] string) {
      for (int length = string.length, index = 0; index < length; index++) {
         int key;
         switch (index % 5) {
            case 0:
               key = 15;
               break;
            case 1:
               key = 21;
               break;
            case 2:
               key = 41;
               break;
            case 3:
               key = 80;
               break;
            default:
               key = 118;
               break;
         }
         string[index] ^= key;
      }
      return new String(string).intern();
   }
}
