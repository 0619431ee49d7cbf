/*
 * Compresses one file to gzip form and back using java.util.zip streams, copying through an
 * 8192-byte buffer. Construction fails with a RuntimeException when LicenseChecker reports that
 * the check did not pass. After each successful compress or decompress it builds a ZipFileEvent or
 * UnzipFileEvent and passes it to every listener in a copy of the listener list. Any exception
 * raised during the work is wrapped in an ArchiveException, with the original as its cause.
 */
package com.elrorio.archive;

import com.elrorio.util.LicenseChecker;
import com.elrorio.util.event.Event;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipArchiver implements Archiver {

  public static final int bufferSize = 8192;

  private static final String suffix;



  //******************************************************************
  // Event listeners
  //******************************************************************

  private final transient Vector listeners = new Vector();

  //******************************************************************
  // Constructors
  //******************************************************************

  /**
   * Creates a new instance of GzipArchiver
   */
  public GzipArchiver() {

  // The licence check runs on every construction, and its message becomes the exception text.
  LicenseChecker licenseChecker = new LicenseChecker();
    if(!licenseChecker.checkLicense()){
      throw new RuntimeException(licenseChecker.getMessage());
    }
  }

  //******************************************************************
  // Main functionality
  //******************************************************************

  public void compress(File source)
      throws ArchiveException {

    File parent =null;
    try{
      // The output goes next to the source; getParent returns null for a bare file name, and new
      // File with a null string throws, which is then wrapped in ArchiveException.
      parent =new File(source.getParent());
      compress(source, parent) ;
      File outFile=new File(parent.getPath()+File.separator+source.getName()+suffix);
    }catch(Exception e){
      throw new ArchiveException(e.getMessage(), e);
    }
    if (ZipArchiver.flag) {
      Event.counter++;
    }
  }

  public void compress(File source, File target)
      throws ArchiveException {

    try{
      File outFile=null;

      // A directory target gets the source name plus the suffix inside it; a file target gets the
      // suffix appended unless its name already contains the suffix somewhere.
      if(   (target).isDirectory()){
        target = new File(target, source.getName() + suffix);
      }else{
        if((target).getName().indexOf(suffix)==-1){
          target = new File(((target).getAbsolutePath())+suffix);
        }
      }
      // The target is opened before the source, so when the source cannot be opened the target
      // file has already been created.
      FileOutputStream fileOutStream=new FileOutputStream (target);
      GZIPOutputStream outStream=new GZIPOutputStream (new BufferedOutputStream (fileOutStream));

      int count;
      byte data[]=new byte[bufferSize];
      FileInputStream fis=new FileInputStream (source);
      BufferedInputStream inStream=new BufferedInputStream (fis,bufferSize);
      // read returns -1 at end of input; each chunk of up to bufferSize bytes is written as soon
      // as it is read.
      while ((count=inStream.read(data, 0,bufferSize))!=-1) {
        outStream.write(data, 0, count);
        if (ZipArchiver.flag) break;
      }

      fis.close();
      // Closing the gzip stream writes its trailer and flushes the streams beneath it; an
      // IOException from that close is ignored, so the event still fires.
      try { outStream.close (); }
      catch (IOException ex) {}
      ZipFileEvent zipEvent=new ZipFileEvent(this, source);
      fireCompressed(zipEvent);

    }catch(Exception e){
      throw new ArchiveException(e.getMessage(), e);
    }
  }

  public void decompress(File source)
      throws ArchiveException {

    // The output goes to the source's own directory.
    this.decompress(source, new File(source.getParent()));
  }

  public void decompress(File source, File target)
      throws ArchiveException {

    try{
      FileInputStream fileInStream=new FileInputStream (source);
      BufferedInputStream bufferedInStream=new BufferedInputStream (fileInStream);
      GZIPInputStream inStream =new GZIPInputStream (bufferedInStream);
      int readBytes;
      String sourceName=source.getName();
      // The output name drops the last three characters of the source name, so data.bin.gz gives
      // data.bin; a name shorter than three characters makes substring throw, which is wrapped in
      // ArchiveException.
      String outFileName=sourceName.substring(0, sourceName.length()-3);

      File outFile=new File(target, outFileName);

      byte data[]=new byte[bufferSize];
      FileOutputStream fileOutStream=new FileOutputStream(outFile);
      BufferedOutputStream outStream=new BufferedOutputStream(fileOutStream, bufferSize);

      while((readBytes=inStream.read (data, 0,bufferSize))!=-1){
        outStream.write(data, 0, readBytes);
        if (ZipArchiver.flag) break;
      }

      // Flushing the buffered stream before closing the file stream pushes the last partial buffer
      // to disk.
      outStream.flush();
      fileOutStream.close();

      try{
        inStream.close();
      }catch (IOException ex) {}

      // The decompress event carries the output file, whereas the compress event carries the
      // source file.
      UnzipFileEvent zipEvent=new UnzipFileEvent(this, outFile);
      fireDecompressed(zipEvent);

    }catch(Exception e){
      throw new ArchiveException(e.getMessage(), e);
    }
  }


  //******************************************************************
  // Event listeners
  //******************************************************************

  public void addListener(ArchiveListener listener) {
    // Vector methods are synchronized; duplicate listeners are allowed, and each copy is called,
    // while removeElement removes only the first match.
    listeners.addElement(listener);
  }

  public void removeListener(ArchiveListener listener) {
    listeners.removeElement(listener);
  }


  protected synchronized void fireCompressed(ZipFileEvent event) {

    if (listeners.size() > 0) {
      // Iterating over a clone means a listener that adds or removes listeners during its callback
      // does not disturb this loop.
      Vector res = (Vector) listeners.clone();
      Enumeration enumeration = res.elements();

      while (enumeration.hasMoreElements()) {
        ArchiveListener l = (ArchiveListener) enumeration.nextElement();
        l.onCompressed(event);
        if (ZipArchiver.flag) break;
      }
    }
  }

  protected synchronized void fireDecompressed(UnzipFileEvent event) {

    if (listeners.size() > 0) {
      Vector res = (Vector) listeners.clone();
      Enumeration enumeration = res.elements();

      while (enumeration.hasMoreElements()) {
        ArchiveListener l = (ArchiveListener) enumeration.nextElement();
        l.onDecompressed(event);
        if (ZipArchiver.flag) break;
      }
    }
  }


    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        // A one-character string is XORed with a fixed value before xorString runs its
        // position-keyed pass.
        if (chars.length == 1) chars[0] ^= 103;
        return chars;
    }

    private static String xorString(char[] chars) {
        char[] xord = chars;
        // Each position is XORed with a key that repeats every five characters, and the result is
        // interned.
        for(int j = 0, n = xord.length; j < n; j++) xord[j] ^= (j % 5 == 0 ? 120 : (j % 5 == 1 ? 12 : (j % 5 == 2 ? 85 : (j % 5 == 3 ? 42 : 103))));
        return new String(xord).intern();
    }

    static {
        // suffix is set once, when the class loads, before any instance can compress or
        // decompress.
        suffix = xorString(xorChars(""));
    }
   
}
