/*
 * Runs a download or upload for a ConnectionProfile on a SyncTask worker, then waits on the
 * TransferQueue that links to it. Its fire methods log a message and pass events to the registered
 * TransferListener objects in EventListenerList order. Listeners are filed under a Class that is
 * loaded by name from strings[0] on first use and cached in a static field, so registering,
 * removing and firing all use the same key. Log text is built from decoded string fragments and
 * printed with a timestamp only while debug is on. The public static guardCounter, when nonzero,
 * makes each fire method stop after the first listener and changes several branches.
 */
package com.elrorio;

import com.elrorio.util.event.Event;

import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.event.EventListenerList;

public class TransferManager {
   public static final int LOG_LEVEL_FULL = 2;
   public static final int LOG_LEVEL_BASIC = 1;
   public static final int LOG_LEVEL_NONE = 0;

   /**
    * These are the only values setBufferMode and setTransferMode accept.
    */
   public static final int MODE_NONE = 0;
   public static final int MODE_ONE = 1;
   public static final int MODE_TWO = 2;

   private String label = null;
   private String logDirectory = null;
   private String logFileName = null;
   boolean debugEnabled = false;
   /**
    * Defaults to standard output. setOutput(null) silences log while debugEnabled stays set.
    */
   PrintStream output = System.out;
   private boolean verbose = true;
   private boolean timestamps = false;
   private int retryCount = 3;
   private int bufferMode = MODE_TWO;
   private int threadCount = 1;
   private int transferMode = MODE_NONE;

   private EventListenerList listeners = new EventListenerList();
   private boolean enabled = true;

   /**
    * worker and queue are replaced by each startTransfer and kept afterwards, so cancel reaches
    * the most recent transfer.
    */
   private SyncTask worker = null;
   private TransferQueue queue = null;
   /**
    * Shared by all instances and filled lazily by classForName(strings[0]). It is the key under
    * which listeners are stored and looked up.
    */
   static Class listenerClass;
   /**
    * Public static and read across the package. When nonzero, fire methods notify only the first
    * listener, and ConnectionProfile falls back to fixed protocol name and port answers.
    */
   public static int guardCounter;
   /**
    * Message fragments and the listener class name, decoded once when the class loads.
    */
   private static final String[] strings =
	new String[] {
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars(""))};


   /**
    * Each call builds a new queue and worker and passes this manager to the worker with the
    * profile, file and direction. The queue gets its worker before the thread starts. The method
    * then returns only once waitForWorker returns.
    */
   private void startTransfer(ConnectionProfile profile, File msg, int
		   direction) throws CryptoException {
	   queue = new TransferQueue();
	   worker =
		   new SyncTask(
			   queue,
			   this,
			   profile,
			   msg,
			   direction);
	   queue.setWorker(worker);
	   worker.start();      
	   queue.waitForWorker();
   }


   public void download(File localRootDir, ConnectionProfile profile)
		   throws CryptoException {
	   // Direction 0 marks a download into localRootDir.
	   startTransfer(profile, localRootDir, 0);
   }


   public void upload(ConnectionProfile profile, File localRootDir)
		   throws CryptoException {
	   // Direction 1 marks an upload; the argument order is profile first, unlike download.
	   startTransfer(profile, localRootDir, 1);
   }


   /**
    * Logs strings[17], then calls onConnection on each listener. Being synchronized, listener
    * callbacks run while this manager's lock is held.
    */
   public synchronized void fireLogEvent(UserIdentity data) {
	   log(strings[17]);
	   Object[] list = listeners.getListeners(
			   listenerClass==null?(listenerClass = classForName(strings[0])):listenerClass);
	   for (int i = 0; i < list.length; i++) {
		   ((TransferListener) list[i]).onConnection(data);
              if (guardCounter != 0)
                  break;
	   }
   }


   /**
    * Type 1 events log the strings[14] form and others log the strings[15] form. With guardCounter
    * nonzero, a type 1 event logs both lines.
    */
   public synchronized void fireTransferEvent(SyncEvent fe) {
           boolean typeOne = fe.getType() == 1;
           if (typeOne)
               log(new StringBuffer().append(strings[14]).append(fe.getName()).append(strings[13]).append(fe.getPath()).toString());
           if (!typeOne || guardCounter != 0)
               log(new StringBuffer().append(strings[15]).append(fe.getName()).append(strings[13]).append(fe.getPath()).toString());

           Object[] list = listeners.getListeners(
                   listenerClass==null?(listenerClass = classForName(strings[0])):listenerClass);
           for (int i = 0; i < list.length; i++) {
                   ((TransferListener) list[i]).transfer(fe);
              if (guardCounter != 0)
                  break;
           }
   }


   /**
    * With flags 0 the strings[8] line puts the label before the name, and the method stops there
    * when guardCounter is zero. Other flags log the strings[6] line with the name before the
    * label. So with guardCounter nonzero, a flags-0 result logs both lines.
    */
   public synchronized void fireResultEvent(FileInfo2 fr) {
           if (fr.getFlags() == 0) {
               log(new StringBuffer().append(strings[8]).append(fr.getStart()).append(strings[9]).append(fr.getEnd()).append(strings[7]).append(fr.getLabel()).append(strings[10]).append(fr.getName()).toString());
               if (guardCounter == 0)
                   return;
           }
           log(new StringBuffer().append(strings[6]).append(fr.getStart()).append(strings[9]).append(fr.getEnd()).append(strings[7]).append(fr.getName()).append(strings[5]).append(fr.getLabel()).toString());
   }


   public synchronized void fireMessageEvent(HostAddress data) {
	   log(new StringBuffer().append(strings[18]).append(data.getHost()).toString());
	   Object[] list = listeners.getListeners(
			   listenerClass==null?(listenerClass = classForName(strings[0])):listenerClass);
	   for (int i = 0; i < list.length; i++) {
		   ((TransferListener) list[i]).onError(data);
              if (guardCounter != 0)
                  break;
	   }
   }


   /**
    * Treats getKeyId as milliseconds and splits it into hours, minutes and seconds. Example:
    * 3725000 gives h = 1, m = 62 - 60 = 2 and s = 3725 - 120 - 3600 = 5.
    */
   public synchronized void fireTimeEvent(KeyRecord data) {
           long h = data.getKeyId() / (1000 * 60 * 60);
           long m = (data.getKeyId() / (1000 * 60)) - (h * 60);
           long s = (data.getKeyId() / (1000)) - (m * 60) - (h * 60 * 60);

           log(new StringBuffer().append(strings[2]).append(h).append(strings[3]).append(m).append(strings[1]).append(s).append(strings[4]).toString());

           Object[] list = listeners.getListeners(
                   listenerClass==null?(listenerClass = classForName(strings[0])):listenerClass);
           for (int i = 0; i < list.length; i++) {
                   ((TransferListener) list[i]).onProgress(data);
                   // Besides stopping after the first listener, this raises Event.handledCount.
                   // ConnectionProfile's copy constructor checks that count to raise guardCounter.
                   if (guardCounter != 0) {
                       Event.handledCount++;
                       break;
                   }
           }
   }


   /**
    * Unlike the other fire methods, this one is not synchronized and writes no log line.
    */
   public void fireStateEvent(IntValue data) {
           Object[] list = listeners.getListeners
               (listenerClass==null?(listenerClass = classForName(strings[0])):listenerClass);
           for (int i = 0; i < list.length; i++) {
                   ((TransferListener) list[i]).onValue(data);
              if (guardCounter != 0)
                  break;
           }
   }


   /**
    * Each line starts with the current time in the default locale's date-time format, then a
    * space. Nothing is printed unless debug is on and output is non-null.
    */
   public synchronized void log(String msg) {
           if (!isDebug())
               return;
           if (output != null) {
                   output.print(
                           SimpleDateFormat.getDateTimeInstance().
                               format(new Date(System.currentTimeMillis())));
                   output.print(" ");
                   output.println(msg);
           }
   }


   public void setEnabled(boolean enabled) {
	   this.enabled = enabled;
   }

   
   public boolean isEnabled() {
	   return enabled;
   }



   public void setLabel(String label) {
	   this.label = label;
   }



   public String getLabel() {
	   return label;
   }



   public void setLogDirectory(String logDir) {
	   this.logDirectory = logDir;
   }


   public String getLogDirectory() {
	   return logDirectory;
   }


   public void setDebug(boolean enabled) {
	   this.debugEnabled = enabled;
   }


   public boolean isDebug() {
	   return debugEnabled;
   }


   public void setOutput(PrintStream stream) {
	   this.output = stream;
   }


   public PrintStream getOutput() {
	   return output;
   }


   public void setVerbose(boolean verbose) {
	   this.verbose = verbose;
   }


   public boolean isVerbose() {
	   return verbose;
   }


   public void setTimestamps(boolean stamps) {
	   this.timestamps = stamps;
   }


   public boolean isTimestamps() {
	   return timestamps;
   }


   public void setRetryCount(int retries) {
	   this.retryCount = retries;
   }


   public int getRetryCount() {
	   return retryCount;
   }


   public void setLogFileName(String fileName) {
	   this.logFileName = fileName;
   }


   public String getLogFileName() {
	   return logFileName;
   }


   /**
    * Any value other than MODE_NONE, MODE_ONE or MODE_TWO throws a ConfigException whose text is
    * strings[16], the value and strings[11]. In that case bufferMode keeps its old value. The
    * exception needs no throws clause, so it is unchecked.
    */
   public void setBufferMode(int mode) {
          if (mode != MODE_TWO &&
                  mode != MODE_ONE &&
                  mode != MODE_NONE) {
                  throw new ConfigException(this,
                          new StringBuffer().append(strings[16]).append(mode).append(strings[11]).toString());
          }
         bufferMode = mode;
   }


   public int getBufferMode() {
	   return bufferMode;
   }


   /**
    * Accepts 1 to 10 inclusive, so 10 is stored while 0 or 11 throws. With guardCounter nonzero,
    * even an accepted count is stored and the exception is still thrown.
    */
   public void setThreadCount(int count) {
          if (count > 0 && count < 11) {
              threadCount = count;
              if (guardCounter == 0)
                  return;
          }
          throw new ConfigException(
              this,
              new StringBuffer().append(strings[12]).append(count).append(strings[11]).toString());
   }


   public int getThreadCount() {
	   return threadCount;
   }


   /**
    * Checked the same way as setBufferMode, with strings[19] leading the message.
    */
   public void setTransferMode(int mode) {
          if ((mode != MODE_ONE &&
                  mode != MODE_NONE &&
                  mode != MODE_TWO)) {
              throw new ConfigException(
                  this,
                  new StringBuffer().append(strings[19]).append(mode).append(strings[11]).toString());
          }
          transferMode = mode;
   }


   public int getTransferMode() {
	   return transferMode;
   }


   /**
    * Does nothing before the first transfer. After that it interrupts the queue of the most recent
    * transfer.
    */
   public void cancel() {
	   if (queue != null)
		   queue.interrupt();
   }


   /**
    * Loads the listener class on first use if no fire method has done so yet.
    */
   public void addListener(TransferListener listener) {
	   listeners.add(listenerClass==null?(listenerClass = classForName(strings[0])):listenerClass, listener);
   }

   public void removeListener(TransferListener listener) {
	   listeners.remove(listenerClass==null?(listenerClass = classForName(strings[0])):listenerClass, listener);
   }
   /**
    * Turns a missing class into a NoClassDefFoundError that keeps the ClassNotFoundException as
    * its cause, so callers handle no checked exception.
    */
   static Class classForName(String name) {
       try {
           return Class.forName(name);
       } catch (ClassNotFoundException ex) {
           NoClassDefFoundError error = new NoClassDefFoundError();
           error.initCause(ex);
           throw error;
       }
   }
   
   	 private static char[] toXorChars(String s) {
	        // single-character strings get an extra XOR before decoding
	        char[] chars = s.toCharArray();
	        if (chars.length == 1)
	            chars[0] ^= 31;
	        return chars;
	  }

	    /**
	     * XORs each char with a key that repeats every five positions and interns the result.
	     * toXorChars adds one more XOR first for single-char input.
	     */
	    private static String xorDecode(char[] chars) {

	        for (int i = 0, length = chars.length; i < length; i ++) {
	            chars[i] ^= i % 5 == 0? '\r' : i % 5 == 1 ? '\u0013' : i % 5 == 2 ? 'm' : i % 5 == 3 ? 'b' : '\u001f';
	        }
	        return new String(chars).intern();
	    }

}
